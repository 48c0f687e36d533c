/*
 * A two-button dialog with a title and content text, built from permission_dialog_layout. initView
 * inflates the layout, keeps its four text views and passes the root view to createDialog.
 * bindListeners then sends the cancel and ok buttons to the base handlers. The setters replace
 * texts from string resource ids and work before or after show.
 */
package com.special.clean.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.special.clean.R;

public class PermissionDialog extends DialogPresenter {

    private TextView titleText;
    private TextView contentText;
    private TextView cancelButton;
    private TextView okButton;

    public PermissionDialog(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        // The layout is inflated with a null parent because the dialog window, not an existing
        // view, will host it.
        View contentView = LayoutInflater.from(context).inflate(R.layout.permission_dialog_layout, null);
        titleText = contentView.findViewById(R.id.common_dialog_title_text);
        contentText = contentView.findViewById(R.id.common_dialog_content_text);
        cancelButton = contentView.findViewById(R.id.common_dialog_cancel_btn);
        okButton = contentView.findViewById(R.id.common_dialog_ok_btn);
        createDialog(contentView);
    }

    @Override
    public void bindListeners() {
        // These fields were assigned in initView, which the base constructor calls just before
        // this method.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancel(v);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOk(v);
            }
        });
    }

    /**
     * The title is the only view checked for null before its text is set.
     */
    public void setTitle(int resId){
        if(titleText != null){
            titleText.setText(resId);
        }
    }

    public void setContent(int resId){
        contentText.setText(resId);
    }

    public void setCancelText(int resId){
        cancelButton.setText(resId);
    }

    public void setOkText(int resId){
        okButton.setText(resId);
    }

}
