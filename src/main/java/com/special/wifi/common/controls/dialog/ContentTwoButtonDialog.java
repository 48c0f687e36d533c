/*
 * Two-button dialog with a frame for custom content, built from the type14 layout: initViews finds
 * the title, the container, the cancel and ok buttons and the divider, then passes the root to
 * setupDialog. The text setters relabel the buttons, and bindListeners sends cancel taps to
 * onCancel and ok taps to onOk in BaseDialog. DialogDelegate creates it for type 14.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alterel.wifi.R;

public class ContentTwoButtonDialog extends BaseDialog {
    private TextView cancelButton;
    private FrameLayout contentContainer;
    private View dividerView;
    private TextView okButton;

    public ContentTwoButtonDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        View dialogView = LayoutInflater.from(this.context).inflate(R.layout.wifi_scan_help_dialog_layout_type14, null);
        this.titleView = (TextView) dialogView.findViewById(R.id.common_dialog_title_text);
        this.contentContainer = (FrameLayout) dialogView.findViewById(R.id.common_dialog_content_container);
        this.cancelButton = (TextView) dialogView.findViewById(R.id.common_dialog_cancel_btn);
        this.okButton = (TextView) dialogView.findViewById(R.id.common_dialog_ok_btn);
        this.dividerView = dialogView.findViewById(R.id.common_dialog_btn_middle_divider);
        setupDialog(dialogView);
    }

    /**
     * Both text setters write to views found in initViews, so they must come after it; earlier
     * calls hit a null field.
     */
    @Override
    public void setCancelText(int resId) {
        this.cancelButton.setText(resId);
    }

    @Override
    public void setOkText(int resId) {
        this.okButton.setText(resId);
    }

    @Override
    public void bindListeners() {
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentTwoButtonDialog.this.onCancel(view);
            }
        });
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentTwoButtonDialog.this.onOk(view);
            }
        });
    }
}
