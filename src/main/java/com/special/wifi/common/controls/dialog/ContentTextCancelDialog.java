/*
 * Dialog with a title, a text body and one cancel button, built from the type16 layout; initViews
 * finds the three views and hands the root to setupDialog. setContentText and setCancelText write
 * into those views, and bindListeners forwards cancel taps to BaseDialog's onCancel.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alterel.wifi.R;

public class ContentTextCancelDialog extends BaseDialog {
    private TextView cancelButton;
    private TextView contentText;

    public ContentTextCancelDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        View dialogView = LayoutInflater.from(this.context).inflate(R.layout.wifi_scan_help_dialog_layout_type16, null);
        this.titleView = (TextView) dialogView.findViewById(R.id.common_dialog_title_text);
        this.contentText = (TextView) dialogView.findViewById(R.id.common_dialog_content_text);
        this.cancelButton = (TextView) dialogView.findViewById(R.id.common_dialog_cancel_btn);
        setupDialog(dialogView);
    }

    /**
     * Like setCancelText, this reaches a field set only in initViews, so calling it earlier throws
     * a NullPointerException.
     */
    @Override
    public void setContentText(CharSequence text) {
        this.contentText.setText(text);
    }

    @Override
    public void setCancelText(int resId) {
        this.cancelButton.setText(resId);
    }

    @Override
    public void bindListeners() {
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentTextCancelDialog.this.onCancel(view);
            }
        });
    }
}
