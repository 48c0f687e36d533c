/*
 * Runs a staged privacy and security scan and shows its results in an expandable list. onCreate
 * builds the list over five risk categories, then a worker thread posts one checker per category
 * to BackgroundThread and waits on a latch sized to the category count. Each finished category
 * reaches scanListener, which fills itemsByCategory, gathers risky items in riskItems and
 * recomputes the risk level that drives the header colour transition. Callbacks that may run off
 * the UI thread reach views through uiHandler messages: 0x65 for the count, 0x66 for colour, 0x67
 * when scanning ends and 0x68 after a fix. Once results are shown, the clean button fixes the
 * selected items and then plays an exit animation, a result view and finally the result page
 * reached through ARouter.
 */
package com.special.privacysecurity.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.activity.BaseActivity;
import com.special.common.flag.OneShotFlagB;
import com.special.common.result.ResultPageHelper;
import com.special.common.dialog.PopupManager;
import com.special.common.prefs.AppPrefs;
import com.special.concurrent.background.BackgroundThread;
import com.special.connector.result.IResultProvider;
import com.special.connector.result.bean.ResultPageData;
import com.special.privacysecurity.R;
import com.special.privacysecurity.ad.VideoAdController;
import com.special.privacysecurity.adapter.CheckItemListAdapter;
import com.special.privacysecurity.adapter.CheckResultAdapter;
import com.special.privacysecurity.report.CleanPageReport;
import com.special.privacysecurity.task.TaskManager;
import com.special.privacysecurity.task.core.RiskLevel;
import com.special.privacysecurity.task.core.GroupCallback;
import com.special.privacysecurity.task.core.CheckTask;
import com.special.privacysecurity.task.core.RiskCategory;
import com.special.privacysecurity.task.core.TaskCallback;
import com.special.utils.DateUtils;
import com.special.utils.StatusBarTint;
import com.special.widgets.view.result.NewRpResultView;
import com.special.widgets.view.result.ResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@Route(path = "/privacysecurity/PrivacySecurityCheckActivity")
public class PrivacySecurityCheckActivity extends BaseActivity {
    /**
     * Fixed scan order; its length also sets the starting count of scanLatch.
     */
    private RiskCategory[] categories;
    private ExpandableListView listView;
    /**
     * Each category maps to one list that is created in runScans and refilled in place, so
     * adapters holding this map see new items without being rebuilt.
     */
    private HashMap<RiskCategory, ArrayList<CheckTask>> itemsByCategory;
    private CheckItemListAdapter adapter;
    private com.special.privacysecurity.anim.ColorTransition progressController;
    private CountDownLatch scanLatch;
    /**
     * Checker callbacks add items and fix callbacks remove them while the handler reads the size;
     * copy-on-write lets updateRiskLevel iterate without a ConcurrentModificationException while
     * the list changes.
     */
    private CopyOnWriteArrayList<CheckTask> riskItems;
    private RelativeLayout headLayout;
    private ViewGroup unsafeHeadLayout;
    private TextView countView;
    private TextView tipsView;
    private TextView titleView;
    private TextView cleanButton;
    private ViewGroup safeHeadLayout;
    private TextView safeTitleView;
    private TextView safeSubtitleView;
    private int comeFrom;
    /**
     * Recomputed by updateRiskLevel from riskItems, and read by updateHeader to choose the header
     * text.
     */
    public RiskLevel riskLevel = RiskLevel.NONE;
    private ViewStub resultStub;
    private View resultContainer;
    private NewRpResultView resultView;
    /**
     * Categories whose findings went into riskItems; safeCategories holds those with a single
     * auto-fixable item.
     */
    private List<RiskCategory> scannedCategories;
    private List<RiskCategory> safeCategories;
    public int fixedCount = 0;
    private CheckResultAdapter resultAdapter = null;
    /**
     * Snapshot of riskItems.size() taken on each clean click; showResultView reads it later.
     */
    private int itemCount;
    private RelativeLayout rootLayout;
    private ClipboardManager clipboardManager = null;
    /**
     * 0 until the scan ends; updateHeader sets 2 while risks remain, 3 when the scan found none
     * and 4 once every risk is fixed. The value goes to the result adapter and to the reports.
     */
    private byte resultType = 0;
    private ResumeCallback resumeCallback = null;
    private VideoAdController rewardLoader;
    private RelativeLayout rewardLoadingLayout;
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so every
     * branch below runs on the UI thread.
     */
    private Handler uiHandler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x65) {
                countView.setText(String.valueOf(riskItems.size()));
            } else if (msg.what == 0x66) {
                // Colour messages come from the transition listener and can still arrive after the
                // activity has begun finishing.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (headLayout != null)
                    headLayout.setBackgroundColor(msg.arg1);
                StatusBarTint.setStatusBarColor(com.special.privacysecurity.activity.PrivacySecurityCheckActivity.this,
                    rootLayout, msg.arg1);
            } else if(msg.what == 0x68){
                // A fix has completed; passing true means that reaching RiskLevel.NONE shows the
                // fixed-all header instead of the nothing-found header.
                updateHeader(true);
            }else if (msg.what == 0x67) {
                updateHeader(false);
                // The result adapter replaces the scan adapter and receives the same
                // itemsByCategory map, the two category lists and the current resultType.
                resultAdapter = new CheckResultAdapter(com.special.privacysecurity.activity.PrivacySecurityCheckActivity.this,
                    safeCategories, scannedCategories, itemsByCategory, resultType, new TaskCallback() {
                    @Override
                    public void onTaskComplete(CheckTask item) {
                        // Runs each time the adapter reports a fixed item: the count and the risk
                        // level are refreshed first, so the 0x68 header update sees the new level.
                        fixedCount++;
                        riskItems.remove(item);
                        sendCountUpdate();
                        updateRiskLevel();
                        Message msg = uiHandler.obtainMessage();
                        msg.what = 0x68;
                        uiHandler.sendMessage(msg);
                    }
                });
                // A result report is sent only when risks remain.
                if (riskItems.size() > 0) {
                    CleanPageReport.reportCleanPage(comeFrom, riskItems.size(), safeCategories
                        .size(), (byte) 2);
                }
                listView.setAdapter(resultAdapter);
                // Every group is expanded so all findings are visible without a tap.
                for (int position = 0; position < resultAdapter.getGroupCount(); position++) {
                    listView.expandGroup(position);
                }
                cleanButton.setVisibility(View.VISIBLE);
                // The button text depends on whether any risk is left to fix.
                if (riskItems.size() > 0) {
                    cleanButton.setText("一键修复");
                } else {
                    cleanButton.setText("完成");
                }
            }
        }
    };

    private GroupCallback scanListener = new GroupCallback() {
        @Override
        public void onGroupComplete(RiskCategory category, ArrayList<CheckTask> items) {
            // Clearing and refilling keeps the list object that the adapter already references.
            itemsByCategory.get(category).clear();
            itemsByCategory.get(category).addAll(items);
            // Example: a category that returns one auto-fixable item counts as safe and adds
            // nothing to riskItems, while a category with two items adds both and is marked as
            // scanned.
            if (items.size() == 1 && items.get(0).isAutoFixable()) {
                safeCategories.add(category);
            } else if (items.size() > 0) {
                riskItems.addAll(items);
                sendCountUpdate();
                updateRiskLevel();
                scannedCategories.add(category);
            }
            if (adapter != null) {
                // The refresh waits 5000 ms, so the list keeps its scanning look for a while after
                // the data arrives.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 5000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_security_check);

        categories = new RiskCategory[] { RiskCategory.PRIVACY_TRACES_LEAKAGE_RISK, RiskCategory.PROPERTY_SECURITY_RISK, RiskCategory.PRIVATE_INFO_LEAKAGE_RISK, RiskCategory.INTRUSION, RiskCategory.MONITORED_RISK };

        itemsByCategory = new HashMap<RiskCategory, ArrayList<CheckTask>>();
        // Starts at 5, one count per category.
        scanLatch = new CountDownLatch(categories.length);
        riskItems = new CopyOnWriteArrayList<>();
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        // The status bar starts in the low-risk colour, and later transitions repaint it through
        // message 0x66.
        StatusBarTint.setStatusBarResColor(this,rootLayout, R.color.risk_low); // 设置顶部的颜色
        listView = (ExpandableListView) findViewById(R.id.activity_privacy_security_check_list);
        cleanButton = (TextView) findViewById(R.id.activity_privacy_security_check_clean);
        resultStub = (ViewStub) findViewById(R.id.activity_privacy_security_check_result);

        // The map is still empty here; runScans adds the category lists before the checkers are
        // posted.
        adapter = new CheckItemListAdapter(itemsByCategory, categories, this);
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        titleView = (TextView) findViewById(R.id.custom_title_txt);
        titleView.setOnClickListener(backClickListener);
        cleanButton.setOnClickListener(cleanClickListener);
        headLayout = (RelativeLayout) findViewById(R.id.head);
        unsafeHeadLayout = (ViewGroup) findViewById(R.id.head_unsafe);
        countView = (TextView) findViewById(R.id.count);
        tipsView = (TextView) findViewById(R.id.tips);
        safeHeadLayout = (ViewGroup) findViewById(R.id.head_safe);
        safeTitleView = (TextView) findViewById(R.id.head_safe_title);
        safeSubtitleView = (TextView) findViewById(R.id.head_safe_subtitle);
        scannedCategories = new ArrayList<>();
        safeCategories = new ArrayList<>();
        comeFrom = getIntent().getIntExtra("comefrom", 0);

          // Posting defers the scan until after onCreate, when progressController already exists.
          // The extra thread is needed because runScans blocks on the latch.
          headLayout.post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runScans();
                    }
                }).start();
            }
        });
        initProgressController();
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // 埋点
        CleanPageReport.reportCleanPage(comeFrom, 0, 0, (byte) 1);
        showRewardLoading();
        initResultService();
        PopupManager.markShown(7);
    }

    /**
     * 初始化结果页服务
     */
    private void initResultService() {
        // The same service is looked up again in openResultPage; here it is only told the result
        // type.
        IResultProvider resultService = (IResultProvider) ARouter.getInstance().build("/result/service").navigation();
        resultService.showResultType(13);
    }

    /**
     * 开关打开时显示奖励加载页
     */
    private void showRewardLoading() {
        // Without the flag, rewardLoadingLayout stays null, and onBackPressed then never blocks.
        if (!OneShotFlagB.INSTANCE.isEnabled()) {
            return;
        }
        rewardLoadingLayout = (RelativeLayout) findViewById(R.id.rl_rewardloading);
        if(rewardLoader == null){
            rewardLoader = new VideoAdController(rewardLoadingLayout);
        }
        rewardLoader.showRewardVideo(this);
    }

    /**
     * Each category gets its list before its checker is posted, so scanListener's get(category)
     * finds a list when that checker reports.
     */
    private void runScans() {
        try {
            for (RiskCategory category : categories) {
                itemsByCategory.put(category, new ArrayList<CheckTask>());
                BackgroundThread.post(TaskManager.createChecker(category, scanListener, scanLatch, this));
            }
            // Blocks this worker thread until the latch handed to the checkers reaches zero; if
            // the wait is interrupted, the result message is still sent.
            scanLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Message msg = uiHandler.obtainMessage();
           msg.what = 0x67;
        // The 2000 ms delay lets the last scan animation play before the list switches to results.
        uiHandler.sendMessageDelayed(msg, 2000);
    }

    /**
     *
     * @param contentText 结果页页面展示的内容
     */
    private void openResultPage(String contentText) {
        // 启动报告页
        ResultPageData mrinfo = new ResultPageData(getResources().getString(R.string.privacy_security_center), 1);
        // contentText is the title string that showResultView built.
        mrinfo.setTextPrimary(contentText);
        mrinfo.setTextSecond("快来体验更多炫酷功能");
        mrinfo.setFrom(13);
        mrinfo.setBgColor(getResources().getColor(R.color.risk_low));
        mrinfo.setGoToPage(1);
        IResultProvider resultService = (IResultProvider) ARouter.getInstance().build("/result/service").navigation();
        resultService.openResultPage(this, mrinfo);
    }

    /**
     * Slides each visible child out to the right by twice the list width, one after another, then
     * shows the result view once the last child finishes.
     */
    private void animateListOut() {
        if (listView == null) {
            return;
        }

        // elementDuration is 200, so the delay is (j + 1) * 50 ms. Example: child 0 starts at 50
        // ms and child 1 at 100 ms, while the last child j uses j * 50.
        final int elementDuration = 50 * 4;
        final int width = listView.getWidth();
        final int itemCount = listView.getChildCount();
        ViewPropertyAnimator animateItem;
        View tmpView = null;
        final ArrayList<View> views = new ArrayList<View>();

        for (int i = 0; i < itemCount; i++) {
            int j = i;
            if (j < 0) {
                j = 0;
            }
            tmpView = listView.getChildAt(j);
            views.add(tmpView);
            if (tmpView == null) {
                continue;
            }
            if (i < itemCount - 1) {
                animateItem = tmpView.animate().translationX(2 * width).alpha(1);
                animateItem.setStartDelay((j + 1) * elementDuration / 4).setDuration(200);
            } else {
                // Only the last child carries a listener; it resets every translation so the rows
                // are back in place, then hands over to showResultView.
                tmpView.animate().translationX(2 * width).setStartDelay(j * elementDuration / 4).setDuration(200).alpha(1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        for (View v : views) {
                            v.setTranslationX(0);
                        }
                        views.clear();
                        showResultView();
                    }
                });
            }
        }

    }

    private void showResultView() {
        ResultInfo info = new ResultInfo();
        info.style = 11;
        String subtitle;
        // Example: with 3 risks at click time the title is the safe subtitle formatted with 3;
        // with 0 it is the no-item title.
        if (itemCount > 0) {
            // This is formatted with the count taken before cleaning, the items being fixed.
            subtitle = String.format(getResources().getString(R.string.privacy_security_safe_subtitle), itemCount);
        } else {
            subtitle = getResources().getString(R.string.privacy_security_safe_no_item_title);
        }
        info.subtitle = "完成";
        info.title = subtitle;
        info.animate = false;
        // A ViewStub can be inflated only once, so the inflated container is kept and reused.
        if (resultContainer == null) {
            resultContainer = resultStub.inflate();
        }
        resultView = (NewRpResultView) resultContainer.findViewById(R.id.result_layout_new);
        resultView.setBackgroundColor(getResources().getColor(R.color.risk_low));
        resultView.setOnWaveFinishListener(new NewRpResultView.WaveFinishListener() {
            @Override
            public void onWaveFinished() {
                openResultPage(subtitle);
            }
        });
        // The listener removes itself so that the animation starts once, after the first layout
        // gives the view its size.
        resultView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resultView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                resultView.playAnimation();
            }
        });
        resultView.setOnProgressCircleListener(new NewRpResultView.ProgressCircleListener() {
            @Override
            public void onFinished() {
                // When the progress circle finishes, the view switches to its second child and
                // starts the pulse.
                resultView.circleAnimator.setDisplayedChild(1);
                resultView.pulseDrawable.start();
            }
        });
        resultView.showResult(info);
    }

    private View.OnClickListener cleanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // itemCount is taken before cleaning, so showResultView still knows how many risks
            // were present.
            itemCount = riskItems.size();
            // With no result adapter or no risks, the click goes straight to the exit animation;
            // if cleanSelected returns false, the animation does not play.
            if (resultAdapter != null && itemCount > 0) {
                boolean enterResult = resultAdapter.cleanSelected();
                if (!enterResult) {
                    return;
                }
            }
            animateListOut();
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private void initProgressController() {
        progressController = new com.special.privacysecurity.anim.ColorTransition();
        progressController.setListener(new com.special.privacysecurity.anim.ColorTransition.ColorListener() {
            @Override
            public void onColorChanged(int color) {
                // Colour changes are posted as 0x66 so the header and status bar are painted on
                // the UI thread.
                if (!isFinishing()) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 0x66;
                    msg.arg1 = color;
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    private void sendCountUpdate() {
        Message msg = uiHandler.obtainMessage();
        msg.what = 0x65;
        uiHandler.sendMessage(msg);
    }

    /**
     * HIGH ends the loop early because nothing can outrank it. Example: items at LOW and MIDDLE
     * give MIDDLE and transitionTo(3); no items give NONE and transitionTo(2), the same target as
     * LOW.
     */
    private void updateRiskLevel() {
        if (riskItems != null) {
            RiskLevel level = RiskLevel.NONE;
            boolean hasHigh = false, hasMiddle = false, hasLow = false;
            if (!riskItems.isEmpty())
                for (CheckTask item : riskItems) {
                    if (item.getLevel() == RiskLevel.HIGH) {
                        hasHigh = true;
                        break;
                    } else if (item.getLevel() == RiskLevel.MIDDLE) {
                        hasMiddle = true;
                    } else if (item.getLevel() == RiskLevel.LOW) {
                        hasLow = true;
                    }
                }
            if (hasHigh) {
                level = RiskLevel.HIGH;
            } else if (hasMiddle) {
                level = RiskLevel.MIDDLE;
            } else if (hasLow) {
                level = RiskLevel.LOW;
            }
            riskLevel = level;
            if (progressController != null) {
                if (riskLevel == RiskLevel.HIGH) {
                    progressController.transitionTo(4);
                } else if (riskLevel == RiskLevel.MIDDLE) {
                    progressController.transitionTo(3);
                } else {
                    progressController.transitionTo(2);
                }
            }
        }
    }

    private void updateHeader(boolean withColorAnimation) {
        // resultType stays 2 unless the level is NONE.
        resultType = 2;
        if (riskLevel == RiskLevel.HIGH) {
            tipsView.setText(R.string.privacy_security_unsafe_high);
        } else if (riskLevel == RiskLevel.MIDDLE) {
            tipsView.setText(R.string.privacy_security_unsafe_middle);
        } else if (riskLevel == RiskLevel.LOW) {
            tipsView.setText(R.string.privacy_security_unsafe_low);
        } else if (riskLevel == RiskLevel.NONE) {
            // true comes from message 0x68, after fixes; false comes from 0x67, when the scan
            // itself found no risk.
            if (withColorAnimation) {
                unsafeHeadLayout.setVisibility(View.GONE);
                safeTitleView.setText(R.string.privacy_security_safe_title);
                String subtitle = getResources().getString(R.string.privacy_security_safe_subtitle, fixedCount);
                safeSubtitleView.setText(subtitle);
                safeHeadLayout.setVisibility(View.VISIBLE);
                resultType = 4;
                CleanPageReport.reportCleanPage(comeFrom, riskItems.size(), safeCategories
                    .size(), resultType);
            } else {
                unsafeHeadLayout.setVisibility(View.GONE);
                safeTitleView.setText(R.string.privacy_security_safe_no_item_title);
                // The nothing-found subtitle is formatted with the number of days since the app
                // was first installed.
                int days = DateUtils.getDaysSince(AppPrefs.getInstance().getAppFirstInstallTime());
                String subtitle = getResources().getString(R.string.privacy_security_safe_no_item_subtitle, days);
                safeSubtitleView.setText(subtitle);
                safeHeadLayout.setVisibility(View.VISIBLE);
                resultType = 3;
                CleanPageReport.reportCleanPage(comeFrom, 0, safeCategories.size(), resultType);
            }
        }
        // The adapter is null on the first header update, because 0x67 calls updateHeader before
        // creating it.
        if (resultAdapter != null) {
            resultAdapter.setMode(resultType);
        }
    }

    /**
     * Returns the clipboard service fetched in onCreate, or null before then.
     */
    public ClipboardManager getClipboardManager() {
        return clipboardManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The field is copied into a local variable before the null check and the call.
        ResumeCallback callback = resumeCallback;
        if (callback != null) {
            callback.attach(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cache that TaskManager keeps once the screen is destroyed.
        TaskManager.clearCache();
        if (resumeCallback != null) {
            resumeCallback = null;
        }
        // Frees the ad controller and drops it so it is not reused.
        if(rewardLoader != null){
            rewardLoader.release();
            rewardLoader = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the reward loading layout is visible.
        if(rewardLoadingLayout != null && rewardLoadingLayout.getVisibility() == View.VISIBLE){
            return;
        }
        // navigateToSplashIfNeeded reports whether it handled the navigation; default back
        // handling runs only when it did not.
        if (!ResultPageHelper.navigateToSplashIfNeeded(comeFrom, this)) {
            super.onBackPressed();
        }
    }

    /**
     * onResume calls attach with this activity each time the activity resumes and resumeCallback
     * is set.
     */
    public interface ResumeCallback {
        public void attach(Activity activity);
    }

}
