/*
 * Supplies one text row per string to a list view. setItems swaps in the backing list, and getView
 * fills a recycled or newly inflated guide row with the string at that position. The row's text
 * view is cached in a ViewHolder stored as the row's tag, so lookups happen only once per row.
 */
package com.special.wifi.common.controls.dynamicpermissions.permission;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alterel.wifi.R;

import java.util.ArrayList;
import java.util.List;

public class HelpGuideAdapter extends BaseAdapter {

	private List<String> items;

	Context context;
	public HelpGuideAdapter(Context context) {
		this.context = context;
		items = new ArrayList<String>();
	}

	/**
	 * Keeps the given list by reference without copying it; passing null makes getCount throw a
	 * NullPointerException.
	 */
	public void setItems(List<String> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
            viewHolder = new ViewHolder();
			// Inflates the row without a parent, so each row is built only when no recycled view
			// is offered.
			convertView = LayoutInflater.from(context).inflate(R.layout.wifi_scan_help_item_system_settings_guide, null);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.system_setting_guide_tv_content);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
		viewHolder.textView.setText(items.get(position));
		return convertView;
	}
	
	class ViewHolder {
		TextView textView;
    }
}
