/*
 * Builds a dialog that sits at the bottom of the screen, holding a content container plus OK and
 * cancel buttons whose clicks go to the inherited onOk and onCancel handlers. initViews inflates
 * the layout, keeps references to the buttons and container, then hands the root to setupDialog,
 * which wraps it in a CustomWindowDialog only while no dialog exists yet. The button fields are
 * assigned only in initViews, so setOkText, setCancelText and bindListeners depend on it having
 * run first.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alterel.wifi.R;

/**
 * @description: dialog with a content container and two buttons, shown at the bottom
 */
public class ContentContainerDialog extends BaseDialog {

    private TextView cancelButton;
    private TextView okButton;
    private FrameLayout contentContainer;

    public ContentContainerDialog(Context context) {
        super(context);
    }


    @Override
    public void initViews() {
        //root
        View root = LayoutInflater.from(context).inflate(R.layout.wifi_scan_help_dialog_layout_type6, null);
        // ok and cancel buttons
        okButton = root.findViewById(R.id.common_dialog_ok_btn);
        cancelButton = root.findViewById(R.id.common_dialog_cancel_btn);
        // container
        contentContainer = root.findViewById(R.id.common_dialog_content_container);

        setupDialog(root);
    }


    @Override
    protected void setupDialog(View root) {
        // The null check means the window dialog is created once; on a repeat call the existing
        // dialog, with its first root, is kept.
        if (dialog == null) {
            dialog = new CustomWindowDialog(context, R.style.dialog, root, true);
            dialog.setWindowPosition(Gravity.BOTTOM, 0, 0);
            // A tap outside the window does not close the dialog, so it has to be closed some
            // other way.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void setOkText(int resId) {
        okButton.setText(resId);
    }

    @Override
    public void setCancelText(int resId) {
        cancelButton.setText(resId);
    }


    @Override
    public void bindListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk(v);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel(v);
            }
        });
    }
}
