/*
 * Builds the type17 logo dialog: initViews inflates the layout, finds the title, body text, ok
 * button, logo and close control, and hands the root to setupDialog. bindListeners wires ok taps
 * to BaseDialog's onOk and close taps to onClose, keeping dismissal through the close control
 * apart from confirmation. It matches LogoCloseDialog except for the layout it inflates, and
 * DialogDelegate makes it for type 17.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alterel.wifi.R;

public class LogoContentCloseDialog extends BaseDialog {
    private View closeButton;
    private TextView contentText;
    private View logoView;
    private TextView okButton;

    public LogoContentCloseDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        View dialogView = LayoutInflater.from(this.context).inflate(R.layout.wifi_scan_help_dialog_layout_type17, null);
        this.titleView = (TextView) dialogView.findViewById(R.id.common_dialog_title_text);
        this.contentText = (TextView) dialogView.findViewById(R.id.common_dialog_content_text);
        this.okButton = (TextView) dialogView.findViewById(R.id.common_dialog_ok_btn);
        this.logoView = dialogView.findViewById(R.id.common_dialog_top_pic_logo);
        this.closeButton = dialogView.findViewById(R.id.common_dialog_close_btn);
        setupDialog(dialogView);
    }

    /**
     * Writes into the body TextView found by initViews; called before that, the field is still
     * null.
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
                LogoContentCloseDialog.this.onOk(view);
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogoContentCloseDialog.this.onClose(view);
            }
        });
    }
}
