/*
 * Backs a single-choice list of feedback options in which each FeedbackDataBean's isChecked flag
 * is the selection state. setItems stores the caller's list and remembers the first checked index.
 * Clicking a row or its tick button calls selectItem, which leaves only that item checked, and
 * notifyDataSetChanged then redraws the tick images and text colors. restoreSelection resets the
 * flags to the remembered index, and getSelectedItem returns the first checked bean or null. The
 * beans are changed in place, so the caller's list sees every click.
 */
package com.special.setting.feedback;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.special.setting.R;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
    private Context context;// 上下文
    private LayoutInflater inflater;// 布局装载器对象
    private List<FeedbackDataBean> items;
    /**
     * The first checked index that setItems found. It stays -1 until one is found, and while it is
     * -1, restoreSelection unchecks every item.
     */
    private int selectedPosition = -1;
    private Resources resources;
    /**
     * Holds the row's child views on the row's tag, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        RelativeLayout layout;
        TextView text;
        Button button;
    }

    public FeedbackAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        resources = this.context.getResources();
    }

    /**
     * Stops at the first checked item: flags [false, true, true] give selectedPosition 1.
     */
    public void setItems(List<FeedbackDataBean> items) {
        this.items = items;
        if (this.items != null) {
            for(int i = 0; i < this.items.size(); i++) {
                FeedbackDataBean dataBean = this.items.get(i);
                if(dataBean.isChecked) {
                    selectedPosition = i;
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return null != this.items ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemData(position);
    }

    /**
     * Throws if no list is set. getCount returns 0 in that case, so the list view requests no
     * items.
     */
    public FeedbackDataBean getItemData(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        FeedbackDataBean item = this.items.get(position);
        ViewHolder viewHolder;
        if (null == view) {
            viewHolder = new ViewHolder();
            view = this.inflater.inflate(
                    R.layout.set_feedback_tag_feedback_dialog_item, null);
            viewHolder.layout = (RelativeLayout) view.findViewById(R.id.feedback_item_layoutid);
            viewHolder.text = (TextView) view.findViewById(R.id.feedback_tvid);
            viewHolder.button = (Button) view.findViewById(R.id.feedback_btid);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if(item.isChecked){
            viewHolder.button.setBackgroundResource(R.drawable.setting_tick);
            viewHolder.text.setTextColor(resources.getColor(R.color.set_color_58b6f8));
        }else{
            viewHolder.button.setBackgroundResource(R.drawable.setting_tick_uncheck);
            viewHolder.text.setTextColor(resources.getColor(R.color.set_color_505050));
        }
        viewHolder.text.setText(getResourceString(item.contentId));
        // Listeners are set again on every bind because a recycled row can show a new position.
        // Both listeners select that position and then redraw all rows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(position);
                notifyDataSetChanged();
            }
        });
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(position);
                notifyDataSetChanged();
            }
        });
        return view;
    }


    /**
     * Checks only the matching index, so an index outside the list unchecks everything.
     * selectedPosition is left alone, which lets restoreSelection undo clicks.
     */
    public void selectItem(int position){
        if (null != this.items) {
            for(int i = 0; i < this.items.size(); i++) {
                FeedbackDataBean dataBean = this.items.get(i);
                if(i == position) {
                    dataBean.isChecked = true;
                } else {
                    dataBean.isChecked = false;
                }
            }
        }
    }

    /**
     * Discards the clicks made since setItems by rewriting every flag from selectedPosition.
     */
    public void restoreSelection() {
        if (null != this.items) {
            for(int i = 0; i < this.items.size(); i++) {
                FeedbackDataBean dataBean = this.items.get(i);
                if(i == selectedPosition) {
                    dataBean.isChecked = true;
                } else {
                    dataBean.isChecked = false;
                }
            }
        }
    }

    public FeedbackDataBean getSelectedItem(){
        if (null != this.items) {
            for(int i = 0; i < this.items.size(); i++) {
                FeedbackDataBean dataBean = this.items.get(i);
                if(dataBean.isChecked) {
                    return dataBean;
                }
            }
        }
        return null;
    }

    /**
     * An id with no string resource makes getString throw; the row then shows empty text instead
     * of crashing.
     */
    private String getResourceString(int resId) {
        String result = "";
        try {
            result = context.getResources().getString(resId);
        } catch (Exception e) {
        }
        return result;
    }
}
