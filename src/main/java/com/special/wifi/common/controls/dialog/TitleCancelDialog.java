/*
 * Dialog with a title and one cancel button. Tapping cancel dismisses and then calls the cancel
 * listener, and there is no ok path.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alterel.wifi.R;

public class TitleCancelDialog extends BaseDialog
{

    private TextView cancelText;

    public TitleCancelDialog(Context context)
    {
        super(context);
    }

    @Override
    public void initViews()
    {
        View rootView = null;

        rootView = LayoutInflater.from(context).inflate(R.layout.wifi_scan_help_dialog_layout_type2, null);

        titleView = (TextView) rootView.findViewById(R.id.common_dialog_title_text);
        // The layout must contain this id, because setCancelText and bindListeners use cancelText
        // without a null check.
        cancelText = (TextView) rootView.findViewById(R.id.common_dialog_cancel_btn);

        setupDialog(rootView);
    }

    @Override
    public void setCancelText(int res)
    {
        cancelText.setText(res);
    }

    @Override
    public void bindListeners()
    {
        cancelText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCancel(v);
            }
        });
    }
}
