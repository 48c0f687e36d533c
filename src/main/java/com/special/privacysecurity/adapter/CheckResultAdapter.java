/*
 * Shows scan results as an expandable list whose first group holds the trace-leakage tasks as
 * checkable rows, followed by one no-risk group per other category. rebuildGroups derives the
 * groups from the shared task map and preselects every trace task, and cleaning runs scan on each
 * selected task with taskListener. A trace task whose scan reports zero is queued on the handler,
 * removed from the map, slid off screen and then dropped from the list before the next queued task
 * starts. Other categories only notify the callback and refresh after a delay, and detection stats
 * are reported when the adapter is built and after each scan.
 */
package com.special.privacysecurity.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.special.base.application.BaseApplication;
import com.special.privacysecurity.R;
import com.special.privacysecurity.report.CleanDetectionReport;
import com.special.privacysecurity.task.TaskDisplayHelper;
import com.special.privacysecurity.task.core.CheckTask;
import com.special.privacysecurity.task.core.CountCallback;
import com.special.privacysecurity.task.core.RiskCategory;
import com.special.privacysecurity.task.core.TaskCallback;
import com.special.privacysecurity.task.bean.CheckResultGroupBean;
import com.special.privacysecurity.task.bean.ItemDisplayInfo;
import com.special.privacysecurity.task.item.BrowserSpecialTask;
import com.special.utils.BrandUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CheckResultAdapter extends BaseExpandableListAdapter {
    /**
     * Rebuilt from scratch by rebuildGroups; group type 1 is the trace-leakage group and type 4 a
     * no-risk category group.
     */
    private LinkedList<CheckResultGroupBean> groups;
    private List<RiskCategory> visibleTypes;
    /**
     * Shared with the caller; the handler removes finished trace tasks from the
     * PRIVACY_TRACES_LEAKAGE_RISK list, which is what drops them from the groups on the next
     * rebuild.
     */
    private Map<RiskCategory, ArrayList<CheckTask>> itemsByType;
    private Context context;
    private int groupCount = 0;
    /**
     * Tasks that cleaning will scan; refilled with every trace task on each rebuild and then
     * changed by the row checkboxes.
     */
    private List<CheckTask> selectedTasks;

    /**
     * Maps each trace task to the row view last inflated for it, so the handler can animate that
     * row; cleared on every rebuild.
     */
    private Map<CheckTask, View> itemViews;

    private TaskCallback callback;

    /**
     * Sum of the trace tasks' result counts, computed on the first rebuild that finds it still
     * zero and then kept, so the header can show how much was cleaned after the list empties.
     * Example: tasks with 3 and 2 results give 5, which stays 5 as the tasks are removed.
     */
    private int cleanCount = 0;

    private byte mode = 0;

    /**
     * Order in which categories are visited when building groups; the trace group still lands
     * first because it is added with addFirst.
     */
    private RiskCategory[] typeOrder = new RiskCategory[] {
            RiskCategory.PRIVACY_TRACES_LEAKAGE_RISK,
            RiskCategory.PROPERTY_SECURITY_RISK,
            RiskCategory.PRIVATE_INFO_LEAKAGE_RISK,
            RiskCategory.INTRUSION,
            RiskCategory.MONITORED_RISK
    };

    private final int MSG_ITEM_DONE = 100;
    private final int MSG_REFRESH = 200;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the adapter, and the queued removals and redraws below happen there.
     */
    private Handler handler = new Handler() {

        // First-in first-out queue of trace tasks waiting to be animated out; processing keeps the
        // handler working on one task at a time.
        List<CheckTask> changList = new ArrayList<>();
        boolean processing = false;

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ITEM_DONE:
                    // A null obj comes from the message that finishTask sends itself, which only
                    // pulls the next queued task.
                    if (msg.obj != null)
                        changList.add((CheckTask)msg.obj);
                    if (changList.size() > 0 && !processing) {
                        processing = true;
                        final CheckTask task = changList.get(0);
                        // The task leaves the data map before its animation, but the visible
                        // groups change only when finishTask rebuilds them.
                        itemsByType.get(RiskCategory.PRIVACY_TRACES_LEAKAGE_RISK).remove(task);
                        changList.remove(0);
                        View v = itemViews.get(task);
                        if (v != null) {
                            // Posted to the row view; the slide moves it to twice the screen width
                            // over 500 ms, and fillAfter keeps it off screen until the rebuild
                            // replaces it.
                            v.post(new Runnable() {
                                @Override
                                public void run() {
                                    int screenWidth = BrandUtils.getScreenWidth(BaseApplication.getAppContext());
                                    TranslateAnimation animation = new TranslateAnimation(0, screenWidth * 2, 0, 0);
                                    animation.setDuration(500);
                                    animation.setFillEnabled(true);
                                    animation.setFillAfter(true);
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            finishTask(task);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    itemViews.get(task).startAnimation(animation);
                                }
                            });
                        } else {
                            // With no row view to animate, the task is finished at once so the
                            // queue keeps moving.
                            finishTask(task);
                        }

                    }
                    break;
                case MSG_REFRESH:
                    notifyDataSetChanged();
                    break;
            }
        }

        // Clears processing first so that the MSG_ITEM_DONE sent at the end, after the rebuild and
        // redraw, can start the next queued task.
        private void finishTask(CheckTask task) {
            processing = false;
            if (callback != null) {
                callback.onTaskComplete(task);
            }
            rebuildGroups();
            notifyDataSetChanged();
            sendEmptyMessage(MSG_ITEM_DONE);
        }
    };

    private CountCallback taskListener = new CountCallback() {
        @Override
        public void onCountResult(CheckTask task, int count) {
            // A count above zero leaves the task in place and only reports it as still at risk.
            if (count == 0) {
                //检测结果为0
                if (task.getCategory() == RiskCategory.PRIVACY_TRACES_LEAKAGE_RISK) {
                    //清理痕迹
                    Message msg = Message.obtain();
                    msg.obj = task;
                    msg.what = MSG_ITEM_DONE;
                    // Trace tasks go through the handler queue so that their removals animate one
                    // after another.
                    handler.sendMessage(msg);
                } else {
                    // Tasks of other categories are not removed here; the callback is told, and
                    // the list refreshes 500 ms later.
                    if (callback != null) {
                        callback.onTaskComplete(task);
                    }
                    //清理完成刷新列表
                    handler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
                }
            }
            // status 2: no risk left, 3: still at risk
            reportTask(task, (byte) (count == 0 ? 2 : 3));
        }
    };

    public CheckResultAdapter(Context context, List<RiskCategory> headLines, List<RiskCategory> visibleTypes, HashMap<RiskCategory, ArrayList<CheckTask>> items, byte mode, TaskCallback callback) {
        this.context = context;
        this.visibleTypes = visibleTypes;
        this.itemsByType = items;
        this.callback = callback;
        this.mode = mode;
        selectedTasks = new ArrayList<>();
        itemViews = new HashMap<>();
        // The groups must exist before the loop below, which reports every trace task listed at
        // the start with status 1.
        rebuildGroups();

        for (CheckResultGroupBean group: groups) {
            if (1 == group.getType()) {
                for (CheckTask task: group.getTasks()) {
                    reportTask(task, (byte) 1);
                }
            }
        }
    }


    /**
     * Clears and refills the groups, the selection and the row views. A visible trace category
     * becomes a type 1 group at the front with all of its tasks selected. Every other category in
     * typeOrder gets a type 4 group whether or not it is visible, and a trace category that is not
     * visible gets no group at all.
     */
    private void rebuildGroups() {
        resetGroups();

        for (RiskCategory classify : typeOrder) {
            ArrayList<CheckTask> groupItems = itemsByType.get(classify);
            if (visibleTypes.contains(classify)) {

                if (classify == RiskCategory.PRIVACY_TRACES_LEAKAGE_RISK) {
                    if (cleanCount == 0) {
                        for (CheckTask task : groupItems) {
                            cleanCount += task.getResultCount();
                        }
                    }
                    selectedTasks.addAll(groupItems);
                    groups.addFirst(new CheckResultGroupBean(1, itemsByType.get(classify), classify));
                    groupCount++;
                }
            }

            if (classify != RiskCategory.PRIVACY_TRACES_LEAKAGE_RISK) {
                groups.add(new CheckResultGroupBean(4, itemsByType.get(classify), classify));
                groupCount++;
            }
        }
    }

    private void resetGroups() {
        groups = new LinkedList<CheckResultGroupBean>();
        groupCount = 0;
        selectedTasks.clear();
        itemViews.clear();
    }

    @Override
    public int getGroupCount() {
        return groupCount;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose category has no list in the map has no children.
        return groups.get(groupPosition).getTasks() == null ? 0 : groups.get(groupPosition).getTasks().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<CheckTask> items = groups.get(groupPosition).getTasks();
        return items == null ? null : items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View groupView = convertView;
        CheckResultGroupBean group = groups.get(groupPosition);
        // Every group row is inflated fresh rather than reusing convertView, so text and colors
        // from a recycled row never carry over.
        switch(group.getType()) {
            case 1:
                //group风险
                groupView = View.inflate(context, R.layout.activity_ps_result_group_trace_leakage, null);
                TextView riskCount = (TextView) groupView.findViewById(R.id.activity_ps_result_group_trace_leakage_risk_num);
                // An empty trace group means every task was cleaned, so the header switches to the
                // stored cleanCount in green; otherwise it shows how many tasks remain.
                if (group.getTasks().size() == 0) {
                    //清理痕迹无风险
                    riskCount.setText(context.getResources().getString(R.string.privacy_security_clean_count, cleanCount));
                    riskCount.setTextColor(context.getResources().getColor(R.color.color_25C384));
                } else {
                    riskCount.setText(context.getResources().getString(R.string.privacy_security_risk_count, group.getTasks().size()));
                }
                break;
            case 4:
                //group 无风险
                groupView = View.inflate(context, R.layout.activity_ps_result_group_trace_leakage, null);
                TextView tv = (TextView) groupView.findViewById(R.id.activity_ps_result_group_trace_leakage_risk_num);
                TextView item_title = (TextView) groupView.findViewById(R.id.activity_privacy_security_check_item_title);
                TextView item_sub_title = (TextView) groupView.findViewById(R.id.activity_privacy_security_check_item_sub_title);
                ImageView icon = (ImageView) groupView.findViewById(R.id.activity_privacy_security_check_item_icon);
                View line = groupView.findViewById(R.id.activity_ps_result_group_line);
                tv.setText("无风险");
                tv.setTextColor(context.getResources().getColor(R.color.color_25C384));
                ItemDisplayInfo item = TaskDisplayHelper.getDisplayInfo(group.getClassify());
                item_title.setText(item.getTitle());
                item_sub_title.setText(item.getSubTitle());
                icon.setImageResource(item.getIconResID());
                icon.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                // Only the last group, at index groupCount - 1, hides its bottom line.
                if (groupPosition == groupCount - 1) {
                    line.setVisibility(View.GONE);
                }else {
                    line.setVisibility(View.VISIBLE);
                }
                break;
        }

        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View childView = convertView;
        final CheckResultGroupBean group = groups.get(groupPosition);
        final ArrayList<CheckTask> items = group.getTasks();
        final int size = items.size();
        switch (group.getType()) {
            case 1:
                //group 风险
                if (childPosition < size) {
                    final CheckTask task = items.get(childPosition);
                    childView = View.inflate(context, R.layout.activity_ps_result_child_item_warn, null);
                    // Recorded so that the handler can slide this exact row out once its task is
                    // cleaned.
                    itemViews.put(task, childView);
                    ImageView icon = (ImageView) childView.findViewById(R.id.activity_ps_result_child_item_warn_icon);
                    TextView title = (TextView) childView.findViewById(R.id.activity_ps_result_child_item_warn_title);
                    TextView subTitle = (TextView) childView.findViewById(R.id.activity_ps_result_child_item_warn_sub_title);
                    final CheckBox checkBox = (CheckBox)childView.findViewById(R.id.activity_ps_result_child_item_warn_checkbox);
                    icon.setImageResource(task.getIconRes());
                    title.setText(task.getTitle());
                    subTitle.setText(task.getSummary());
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checking adds the task to selectedTasks and unchecking removes it,
                            // and the checkbox background is swapped to match.
                            if (isChecked) {
                                //任务勾选框选中
                                selectedTasks.add(task);
                                checkBox.setBackgroundResource(R.drawable.task_check);
                            } else {
                                //任务勾选框未选中
                                selectedTasks.remove(task);
                                checkBox.setBackgroundResource(R.drawable.task_uncheck);
                            }
                        }
                    });
                } else {
                    childView = View.inflate(context, R.layout.activity_ps_result_child_item_clean, null);
                    TextView clean = (TextView) childView.findViewById(R.id.activity_ps_result_child_item_clean_btn);

                    clean.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedTasks.size() > 0) {
                                for (CheckTask task : selectedTasks) {
                                    //任务进行清理
                                    task.scan(context, taskListener);
                                }
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.privacy_security_please_check_clean_item), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
            case 4:
                return null;

        }
        return childView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Scans every selected task with taskListener and returns true, or shows a hint toast and
     * returns false when nothing is selected; the scan results come back through taskListener, not
     * through the return value.
     */
    public boolean cleanSelected() {
        if (selectedTasks.size() > 0) {
            for (final CheckTask task : selectedTasks) {
                task.scan(context, taskListener);
            }
            return true;
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.privacy_security_please_check_clean_item), Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /**
     * Reports only browser tasks, default browser history and clipboard tasks, and browser tasks
     * use their own package code; a result count of zero is sent as 1.
     */
    private void reportTask(CheckTask task, byte status) {

        if (task instanceof BrowserSpecialTask) {
            CleanDetectionReport.reportDetection(((BrowserSpecialTask)task).getPackageCode(), status, task.getResultCount() != 0 ? task.getResultCount() : 1);
        } else {
            switch (task.getTaskType()) {
                case DEFAULT_BROWSER_HISTORY:
                    CleanDetectionReport.reportDetection((byte) 11, status, task.getResultCount() != 0 ? task.getResultCount() : 1);
                    break;
                case CLIPBOARD:
                    CleanDetectionReport.reportDetection((byte) 13, status, task.getResultCount() != 0 ? task.getResultCount() : 1);
                    break;
                default:
                    break;
            }
        }
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }
}
