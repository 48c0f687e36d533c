/*
 * Single-confirm dialog from the type25 layout holding a title, a content frame, body text and one
 * ok button. initViews finds them and passes the root to setupDialog; setContentText fills the
 * body, setOkText relabels the button, and bindListeners routes ok taps to BaseDialog's onOk.
 * DialogDelegate creates it for type 25.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alterel.wifi.R;

public class TitleContentOkDialog extends BaseDialog {
    private FrameLayout contentContainer;
    private TextView contentText;
    private View dividerView;
    private TextView okButton;

    public TitleContentOkDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        View dialogView = LayoutInflater.from(this.context).inflate(R.layout.wifi_scan_help_dialog_layout_type25, null);
        this.contentContainer = (FrameLayout) dialogView.findViewById(R.id.common_dialog_content_container);
        this.titleView = (TextView) dialogView.findViewById(R.id.common_dialog_title_text);
        this.contentText = (TextView) dialogView.findViewById(R.id.common_dialog_content_text);
        this.okButton = (TextView) dialogView.findViewById(R.id.common_dialog_ok_btn);
        this.dividerView = dialogView.findViewById(R.id.common_dialog_btn_middle_divider);
        setupDialog(dialogView);
    }

    /**
     * Only valid after initViews has set contentText, since the field starts out null.
     */
    @Override
    public void setContentText(CharSequence text) {
        this.contentText.setText(text);
    }

    @Override
    public void setOkText(int resId) {
        this.okButton.setText(resId);
    }

    /**
     * No cancel view is looked up, so ok is the only button this class wires.
     */
    @Override
    public void bindListeners() {
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TitleContentOkDialog.this.onOk(view);
            }
        });
    }
}
