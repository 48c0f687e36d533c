/*
 * Single-button dialog with a frame container for custom content: initViews inflates the type15
 * layout, finds the title, the container and the cancel button, and passes the root to
 * setupDialog. bindListeners sends cancel taps to BaseDialog's onCancel, and DialogDelegate
 * creates it for type 15.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alterel.wifi.R;

public class ContentCancelDialog extends BaseDialog {
    private TextView cancelButton;
    private FrameLayout contentContainer;

    public ContentCancelDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        View dialogView = LayoutInflater.from(this.context).inflate(R.layout.wifi_scan_help_dialog_layout_type15, null);
        this.titleView = (TextView) dialogView.findViewById(R.id.common_dialog_title_text);
        this.contentContainer = (FrameLayout) dialogView.findViewById(R.id.common_dialog_content_container);
        this.cancelButton = (TextView) dialogView.findViewById(R.id.common_dialog_cancel_btn);
        setupDialog(dialogView);
    }

    /**
     * Depends on initViews having run first; before that cancelButton is null and setText would
     * throw.
     */
    @Override
    public void setCancelText(int resId) {
        this.cancelButton.setText(resId);
    }

    @Override
    public void bindListeners() {
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentCancelDialog.this.onCancel(view);
            }
        });
    }
}
