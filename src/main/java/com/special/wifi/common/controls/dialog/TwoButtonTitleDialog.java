/*
 * Two-button dialog from the type22 layout with a title root, title text, a content frame, cancel
 * and ok buttons and a divider between them. initViews finds these and passes the root to
 * setupDialog; the text setters relabel the buttons, and bindListeners sends cancel taps to
 * onCancel and ok taps to onOk in BaseDialog. DialogDelegate builds it for type 22.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alterel.wifi.R;

public class TwoButtonTitleDialog extends BaseDialog {
    private View titleRoot;
    private TextView cancelButton;
    private FrameLayout contentContainer;
    private View dividerView;
    private TextView okButton;

    public TwoButtonTitleDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        View dialogView = LayoutInflater.from(this.context).inflate(R.layout.wifi_scan_help_dialog_layout_type22, null);
        this.titleRoot = dialogView.findViewById(R.id.common_dialog_title_root);
        this.titleView = (TextView) dialogView.findViewById(R.id.common_dialog_title_text);
        this.contentContainer = (FrameLayout) dialogView.findViewById(R.id.common_dialog_content_container);
        this.cancelButton = (TextView) dialogView.findViewById(R.id.common_dialog_cancel_btn);
        this.okButton = (TextView) dialogView.findViewById(R.id.common_dialog_ok_btn);
        this.dividerView = dialogView.findViewById(R.id.common_dialog_btn_middle_divider);
        setupDialog(dialogView);
    }

    /**
     * Both text setters use fields assigned in initViews, so they must run after it.
     */
    @Override
    public void setCancelText(int resId) {
        this.cancelButton.setText(resId);
    }

    @Override
    public void setOkText(int resId) {
        this.okButton.setText(resId);
    }

    /**
     * Each listener calls through the outer instance, so a subclass that overrides onCancel or
     * onOk still receives the taps.
     */
    @Override
    public void bindListeners() {
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TwoButtonTitleDialog.this.onCancel(view);
            }
        });
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TwoButtonTitleDialog.this.onOk(view);
            }
        });
    }
}
