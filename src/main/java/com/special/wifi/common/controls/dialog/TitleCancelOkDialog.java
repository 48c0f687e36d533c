/*
 * Dialog with a title and cancel and ok buttons. Cancel dismisses before calling the cancel
 * listener; ok only calls the ok listener, which must dismiss the dialog if it should close.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alterel.wifi.R;

public class TitleCancelOkDialog extends BaseDialog
{
    private TextView cancelText;
    private TextView okText;
    private View     dividerView;

    public TitleCancelOkDialog(Context context)
    {
        super(context);
    }

    @Override
    public void initViews()
    {
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.wifi_scan_help_dialog_layout_type1, null);
        // Assigning the inherited titleView is what makes BaseDialog.setTitleRes work for this
        // layout.
        titleView = (TextView)rootView
                .findViewById(R.id.common_dialog_title_text);
        cancelText = (TextView)rootView
                .findViewById(R.id.common_dialog_cancel_btn);
        okText = (TextView)rootView.findViewById(R.id.common_dialog_ok_btn);
        dividerView = rootView
                .findViewById(R.id.common_dialog_btn_middle_divider);

        setupDialog(rootView);
    }

    @Override
    public void setCancelText(int res)
    {
        // No null check, so the cancel id must be in the layout.
        cancelText.setText(res);
    }

    @Override
    public void setOkText(int res)
    {
        okText.setText(res);
    }

    @Override
    public void bindListeners()
    {
        // Runs from the BaseDialog constructor immediately after initViews has found both buttons.
        cancelText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCancel(v);
            }
        });

        okText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onOk(v);
            }
        });
    }
}
