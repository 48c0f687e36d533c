/*
 * Feeds an expandable list of cache-cleaning results: each group row is one entry of the scanner's
 * item array, and its children are the list at the same index of the scanner's group lists, so the
 * two must keep the same length and order. Group rows show a title, a formatted byte total, an
 * expand arrow and a three-way selection icon; child rows show an app icon, name, path, size and
 * the same icon. Taps on a group's icon or hot area go to the ItemActionListener with the group's
 * position, while the adapter only draws the state each item reports.
 */
package com.special.clean.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.special.clean.CleanConstants;
import com.special.clean.R;
import com.special.clean.bean.CacheItem;
import com.special.clean.bean.CacheScanner;
import com.special.clean.prescan.ByteUtils;

import java.util.List;

public class CleanGroupAdapter extends BaseExpandableListAdapter {

    /**
     * One list per group, indexed like groups; getChildrenCount and getChild read it directly, so
     * a group index past its end throws.
     */
    private List<List<CacheItem>> children;
    private CacheItem[] groups;

    private CacheScanner cleanData;
    private ItemActionListener listener;
    private Context context;
    /**
     * Expand arrows: checkedDrawable for an open group, uncheckedDrawable for a closed one.
     */
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;
    /**
     * Selection icons, matched in order to entries 0, 1 and 2 of CleanConstants.selectionStates.
     */
    private Drawable selectedIcon;
    private Drawable unselectedIcon;
    private Drawable selectIcon;

    /**
     * Takes the item array and the group lists from the scanner once, and loads every drawable up
     * front, so binding a row does no resource lookup.
     */
    public CleanGroupAdapter(Context context, CacheScanner list) {
        cleanData = list;
        groups = cleanData.getItems();
        children = cleanData.getGroups();

        this.context = context;

        checkedDrawable = this.context.getResources().getDrawable(R.drawable.clean_img_cleaning_selected_shrink);
        uncheckedDrawable = this.context.getResources().getDrawable(R.drawable.clean_img_cleaning_selected_shrink2);

        selectedIcon = this.context.getResources().getDrawable(R.drawable.clean_icon_cleaning_selected);
        unselectedIcon = this.context.getResources().getDrawable(R.drawable.clean_icon_cleaning_unselected);
        selectIcon = this.context.getResources().getDrawable(R.drawable.clean_icon_cleaning_select);
    }

    /**
     * Must be set before any group row can be tapped, because the click handlers call the listener
     * without a null check.
     */
    public void setListener(ItemActionListener l){
        listener = l;
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since each is only the child's position inside its own
        // group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Binds a group header; a recycled view reuses the ChildViewHolder kept in its tag instead of
     * finding its views again.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clean_expandlistview_item_child, parent, false);
            holder = new ChildViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.clean_tv_title);
            holder.sizeText = (TextView) convertView.findViewById(R.id.clean_tv_size);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.clean_check_box);
            holder.stateImage = (ImageView) convertView.findViewById(R.id.clean_state_image);
            holder.hotClick = convertView.findViewById(R.id.im_hot_click);
            holder.topDivider = convertView.findViewById(R.id.view_top);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.titleText.setText(groups[groupPosition].getKey());
        if (isExpanded) {
            holder.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, checkedDrawable, null);
        } else {
            holder.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, uncheckedDrawable, null);
        }
        // Sets the same arrow again through setCompoundDrawables, which uses the drawable's
        // current bounds rather than its intrinsic size.
        setNameDrawable(holder.titleText, isExpanded);
        // Both the hot area and the state icon report this group with isChecked true, whatever the
        // group's current state.
        holder.hotClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(groupPosition,true);
            }
        });
        holder.stateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(groupPosition,true);
            }
        });
        // The top divider is hidden only above the first group and shown above every other one.
        if (groupPosition == 0) {
            holder.topDivider.setVisibility(View.GONE);
        } else {
            holder.topDivider.setVisibility(View.VISIBLE);
        }
        String text = ByteUtils.formatFileSize(groups[groupPosition].getBytes(),true);
        holder.sizeText.setText(text);
        setStateIcon(holder.stateImage,groups[groupPosition].getCategory());
        return convertView;
    }

    /**
     * Chooses the background by matching category against selectionStates 0, 1 and 2; any other
     * value leaves a recycled view's earlier icon in place. category must not be null, since
     * equals is called on it.
     */
    private void setStateIcon(final ImageView imageView,String category){
        if(category.equals(CleanConstants.selectionStates[0])){
            ByteUtils.setBackgroundCompat(imageView, selectedIcon);
        }else if(category.equals(CleanConstants.selectionStates[1])){
            imageView.setBackground(unselectedIcon);
            ByteUtils.setBackgroundCompat(imageView, unselectedIcon);
        }else if(category.equals(CleanConstants.selectionStates[2])){
            ByteUtils.setBackgroundCompat(imageView, selectIcon);
        }
    }

    private void setNameDrawable(TextView nameView,boolean isExpanded){
        if (isExpanded) {
            nameView.setCompoundDrawables(null,null, checkedDrawable ,null);
        } else {
            nameView.setCompoundDrawables(null,null,uncheckedDrawable,null);
        }
    }

    /**
     * Binds one child row; a recycled view reuses the AppViewHolder from its tag.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AppViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clean_expandlistview_item_group, parent, false);
            holder = new AppViewHolder();
            holder.appIcon = (ImageView) convertView.findViewById(R.id.im_app);
            holder.appName = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.recommendText = (TextView) convertView.findViewById(R.id.tv_recom);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_app_grabage_size);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.clean_check_box);
            holder.stateImage = (ImageView) convertView.findViewById(R.id.clean_state_image);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        // Fills the row only when childPosition lies inside the group's list, so an out-of-range
        // position cannot throw IndexOutOfBoundsException.
        if (children.get(groupPosition).size() > childPosition) {
            holder.appIcon.setBackground(children.get(groupPosition).get(childPosition).getIcon());
            holder.appName.setText(children.get(groupPosition).get(childPosition).getName());
            holder.recommendText.setText(children.get(groupPosition).get(childPosition).getPath());
            String text = ByteUtils.formatFileSize(children.get(groupPosition).get(childPosition).getSize(),true);
            holder.sizeText.setText(text);

            String state = children.get(groupPosition).get(childPosition).getCategory();
            setStateIcon(holder.stateImage,state);
            // Items in state 0 get color_505050 for the name; every other state gets color_999999.
            if(state.equals(CleanConstants.selectionStates[0])){
                holder.appName.setTextColor(context.getResources().getColor(R.color.color_505050));
            }else{
                holder.appName.setTextColor(context.getResources().getColor(R.color.color_999999));
            }
        }
        return convertView;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holder for child rows, kept in the row view's tag.
     */
    private static class AppViewHolder {
        TextView appName;
        ImageView appIcon;
        TextView recommendText;
        TextView sizeText;
        CheckBox checkBox;
        ImageView stateImage;
    }

    /**
     * Holder used by getGroupView for header rows; topDivider and hotClick exist only in this
     * holder.
     */
    private static class ChildViewHolder {
        TextView titleText;
        TextView sizeText;
        CheckBox checkBox;
        ImageView stateImage;
        View topDivider;
        FrameLayout hotClick;
    }

}
