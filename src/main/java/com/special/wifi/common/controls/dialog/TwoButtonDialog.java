/*
 * Two-button confirmation dialog. initViews inflates its layout, keeps the title, content, button
 * and divider views, and passes the root to the inherited setupDialog, since no override of it is
 * shown here. Content text and button labels are then set through the overrides, and bindListeners
 * sends cancel clicks to onCancel and OK clicks to onOk. Every setter and bindListeners reads a
 * field assigned only in initViews, so initViews has to run before them.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alterel.wifi.R;

/**
 * @description: Two button dialog
 */
public class TwoButtonDialog extends BaseDialog {

    /**
     * The title text view is found in initViews and stored in titleView so the title can be set
     * through it.
     */
    private View titleRoot;
    private TextView contentText;
    private TextView cancelButton;
    private TextView okButton;
    private View buttonDivider;

    public TwoButtonDialog(Context context) {
        super(context);
    }


    @Override
    public void initViews() {
        View root = LayoutInflater.from(context).inflate(R.layout.wifi_scan_help_dialog_layout_type21, null);
        titleRoot = root.findViewById(R.id.common_dialog_title_root);
        // titleView is an inherited field, not declared in this class; it is filled from this
        // layout's title text view.
        titleView = root.findViewById(R.id.common_dialog_title_text);
        contentText = root.findViewById(R.id.common_dialog_content_text);
        cancelButton = root.findViewById(R.id.common_dialog_cancel_btn);
        okButton = root.findViewById(R.id.common_dialog_ok_btn);
        buttonDivider = root.findViewById(R.id.common_dialog_btn_middle_divider);
        setupDialog(root);
    }

    @Override
    public void setContentText(CharSequence content) {
        // Takes a CharSequence, so styled text passed in keeps its spans.
        contentText.setText(content);
    }

    @Override
    public void setCancelText(int resId) {
        // resId is a string resource id, and the TextView looks up the text itself.
        cancelButton.setText(resId);
    }

    @Override
    public void setOkText(int resId) {
        okButton.setText(resId);
    }

    @Override
    public void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel(v);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk(v);
            }
        });
    }


}
