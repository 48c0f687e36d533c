/*
 * Dialog with a top logo, a title, body text, an ok button and a separate close control, built
 * from the type27 layout. initViews finds those views and passes the root to setupDialog;
 * bindListeners sends ok taps to onOk and close taps to onClose in BaseDialog, so closing is a
 * separate path from confirming. DialogDelegate creates it for type 27.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alterel.wifi.R;

public class LogoCloseDialog extends BaseDialog {
    /**
     * Typed as a plain View since the code only sets a click listener on it and never its text.
     */
    private View closeButton;
    private TextView contentText;
    private View logoView;
    private TextView okButton;

    public LogoCloseDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        View dialogView = LayoutInflater.from(this.context).inflate(R.layout.wifi_scan_help_dialog_layout_type27, null);
        this.titleView = (TextView) dialogView.findViewById(R.id.common_dialog_title_text);
        this.contentText = (TextView) dialogView.findViewById(R.id.common_dialog_content_text);
        this.okButton = (TextView) dialogView.findViewById(R.id.common_dialog_ok_btn);
        this.logoView = dialogView.findViewById(R.id.common_dialog_top_pic_logo);
        this.closeButton = dialogView.findViewById(R.id.common_dialog_close_btn);
        setupDialog(dialogView);
    }

    /**
     * Needs initViews first, because contentText is null until the layout is inflated.
     */
    @Override
    public void setContentText(CharSequence text) {
        this.contentText.setText(text);
    }

    @Override
    public void setOkText(int resId) {
        this.okButton.setText(resId);
    }

    @Override
    public void bindListeners() {
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogoCloseDialog.this.onOk(view);
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogoCloseDialog.this.onClose(view);
            }
        });
    }
}
