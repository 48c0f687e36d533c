/*
 * Lists one row per risk category while a scan runs, with no child rows, and reads each category's
 * task list from a shared map every time a row is drawn. A category whose list is missing or empty
 * shows a spinning progress image; once its list holds tasks, the row shows a status image
 * instead. Title, subtitle and icon come from TaskDisplayHelper for the category, so the map
 * decides only the progress and status state of each row.
 */
package com.special.privacysecurity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.special.privacysecurity.R;
import com.special.privacysecurity.task.TaskDisplayHelper;
import com.special.privacysecurity.task.core.CheckTask;
import com.special.privacysecurity.task.core.RiskCategory;
import com.special.privacysecurity.task.bean.ItemDisplayInfo;
import com.special.privacysecurity.widget.AnimImageView;

import java.util.ArrayList;
import java.util.Map;

public class CheckItemListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private RiskCategory[] groups;
    /**
     * Read on every getGroupView call, so rows reflect changes to this map only after the list is
     * redrawn.
     */
    Map<RiskCategory, ArrayList<CheckTask>> itemsByGroup;

    public CheckItemListAdapter(Map<RiskCategory, ArrayList<CheckTask>> itemsByGroup, RiskCategory[] groups, Context context) {
        this.itemsByGroup = itemsByGroup;
        this.groups = groups;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always zero, so no group has anything to expand into.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public int getGroupTypeCount() {
        return super.getGroupTypeCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, and hasStableIds reports false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        View view = null;
        ArrayList<CheckTask> result = itemsByGroup.get(groups[groupPosition]);
        // The first time a row is inflated, its views are cached in a holder stored as the view's
        // tag; recycled rows reuse that holder instead of calling findViewById again.
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = View.inflate(context, R.layout.activity_privacy_security_check_item, null);
            holder.icon = (ImageView)convertView.findViewById(R.id.activity_privacy_security_check_item_icon);
            holder.title = (TextView)convertView.findViewById(R.id.activity_privacy_security_check_item_title);
            holder.subTitle = (TextView)convertView.findViewById(R.id.activity_privacy_security_check_item_sub_title);
            holder.progress = (AnimImageView) convertView.findViewById(R.id.activity_privacy_security_check_item_progress);
            holder.status = (ImageView) convertView.findViewById(R.id.activity_privacy_security_check_item_status);
            holder.divider= convertView.findViewById(R.id.activity_privacy_security_check_item_line);
            convertView.setTag(holder);
            view = convertView;
        } else {

            holder = (ItemViewHolder)convertView.getTag();
            view = convertView;
        }
        // The top row hides its divider and every other row shows it; both branches are set
        // because a recycled view keeps the previous row's visibility.
        if (groupPosition == 0) {
            holder.divider.setVisibility(View.GONE);
        }else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        ItemDisplayInfo item = TaskDisplayHelper.getDisplayInfo(groups[groupPosition]);
        holder.title.setText(item.getTitle());
        holder.subTitle.setText(item.getSubTitle());
        holder.icon.setImageResource(item.getIconResID());
        if (result == null || result.size() == 0) {
            //未检测完成
            holder.progress.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.GONE);
        } else {
            //检测完成
            holder.progress.setVisibility(View.GONE);
            holder.status.setVisibility(View.VISIBLE);
            // Only a single task that is auto-fixable counts as ok; for example a list of two
            // tasks, or of one task that is not auto-fixable, shows the risk image.
            if (result.size() == 1 && result.get(0).isAutoFixable()) {
                holder.status.setImageResource(R.drawable.status_ok);
            }else {
                holder.status.setImageResource(R.drawable.status_risk);
            }
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Holds a row's child views so getGroupView looks them up once per inflated row.
     */
    class ItemViewHolder {
        ImageView icon;

        TextView title;

        TextView subTitle;

        AnimImageView progress;

        ImageView status;

        View divider;
    }

}
