/*
 * Builds the exit dialog that uses the ad layout: initViews inflates it, finds the title, the two
 * buttons and the divider, fills them with fixed exit-dialog strings and passes the root to
 * setupDialog. bindListeners routes each button tap to BaseDialog's onCancel or onOk, and the text
 * setters overwrite the preset labels. DialogDelegate creates it for type 31.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alterel.wifi.R;

public class AdExitDialog extends BaseDialog implements Handler.Callback {
    private TextView cancelButton;
    private View dividerView;
    private TextView okButton;

    public AdExitDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        View dialogView = LayoutInflater.from(this.context).inflate(R.layout.wifi_scan_help_dialog_layout_with_ad, null);
        this.titleView = (TextView) dialogView.findViewById(R.id.common_dialog_title_text);
        this.cancelButton = (TextView) dialogView.findViewById(R.id.common_dialog_cancel_btn);
        this.okButton = (TextView) dialogView.findViewById(R.id.common_dialog_ok_btn);
        this.dividerView = dialogView.findViewById(R.id.common_dialog_btn_middle_divider);
        // These setText calls need every lookup above to have found its view; a layout without one
        // of these ids leaves the field null and the call throws.
        this.titleView.setText(R.string.clean_accelerate_exit_dialog_title);
        this.cancelButton.setText(R.string.clean_accelerate_exit_dialog_right_btn);
        this.okButton.setText(R.string.clean_accelerate_exit_dialog_left_btn);
        setupDialog(dialogView);
    }

    /**
     * Only works after initViews, because cancelButton stays null until then.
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
                AdExitDialog.this.onCancel(view);
            }
        });
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdExitDialog.this.onOk(view);
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Every message falls to default and returns false, so a Handler using this callback goes on
     * to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            default:
                return false;
        }
    }
}
