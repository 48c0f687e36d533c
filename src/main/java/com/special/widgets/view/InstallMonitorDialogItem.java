/*
 * A row view, created in code, that inflates a layout holding an icon and a text; its methods
 * refill or recolour only the text.
 */
package com.special.widgets.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.special.widgets.R;

public class InstallMonitorDialogItem extends LinearLayout {

    private ImageView icon;

    private TextView textView;

    public InstallMonitorDialogItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.widgets_layout_dialog_install_monitor_detail_item, this, true);
        icon = (ImageView) findViewById(R.id.dialog_install_monitor_item_icon);
        textView = (TextView) findViewById(R.id.dialog_install_monitor_item_text);
    }

    public void setText(CharSequence text) {

        // Empty or null text is ignored, so the row keeps whatever text it already shows.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // These null checks cover a layout that lacks the expected text id.
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setTextColor(int color) {

        if (textView != null) {
            textView.setTextColor(color);
        }
    }
}
