/*
 * Title-and-ok dialog from the type23 layout: initViews finds the title root, the title text, the
 * content frame and the ok button, and hands the root to setupDialog. setOkText relabels the
 * button and bindListeners sends its taps to BaseDialog's onOk. DialogDelegate builds it for type
 * 23.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alterel.wifi.R;

public class TitleOkDialog extends BaseDialog {
    private FrameLayout contentContainer;
    private TextView okButton;
    private View titleRoot;

    public TitleOkDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        View dialogView = LayoutInflater.from(this.context).inflate(R.layout.wifi_scan_help_dialog_layout_type23, null);
        this.titleRoot = dialogView.findViewById(R.id.common_dialog_title_root);
        this.titleView = (TextView) dialogView.findViewById(R.id.common_dialog_title_text);
        this.contentContainer = (FrameLayout) dialogView.findViewById(R.id.common_dialog_content_container);
        this.okButton = (TextView) dialogView.findViewById(R.id.common_dialog_ok_btn);
        setupDialog(dialogView);
    }

    /**
     * The ok button is set only by initViews, so this must follow it or it throws.
     */
    @Override
    public void setOkText(int resId) {
        this.okButton.setText(resId);
    }

    @Override
    public void bindListeners() {
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TitleOkDialog.this.onOk(view);
            }
        });
    }
}
