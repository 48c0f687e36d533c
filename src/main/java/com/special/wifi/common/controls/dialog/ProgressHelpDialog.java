/*
 * Dialog with a title, a progress wheel created in code, and a single cancel button that dismisses
 * and then calls the cancel listener. There is no ok button, so setOkListener has no visible
 * effect.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.wifi.R;
import com.special.wifi.common.controls.widget.ProgressWheel;

public class ProgressHelpDialog extends BaseDialog
{
    private TextView cancelText;

    public ProgressHelpDialog(Context context)
    {
        super(context);
    }

    @Override
    public void initViews()
    {
        View rootView = null;

        rootView = LayoutInflater.from(context).inflate(R.layout.wifi_scan_help_dialog_layout_type3, null);

        titleView = (TextView)rootView.findViewById(R.id.common_dialog_title_text);
        cancelText = (TextView)rootView.findViewById(R.id.common_dialog_cancel_btn);

        LinearLayout innerLL = (LinearLayout)rootView.findViewById(R.id.dialog_type3_ll);
        // Created in code and inserted at index 0 of the inner LinearLayout, so it comes before
        // the layout's own children.
        ProgressWheel progressWheel = new ProgressWheel(context, 0);
        // Width and height both read the same dimension, so the wheel is square; getDimension
        // returns pixels as a float and the cast truncates, so 72.6 becomes 72.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)context.getResources()
                .getDimension(R.dimen.common_dialog_type3_progress_width),
                (int)context.getResources().getDimension(R.dimen.common_dialog_type3_progress_width));
        lp.gravity = Gravity.CENTER;
        progressWheel.setLayoutParams(lp);
        innerLL.addView(progressWheel, 0);

        // Added before setupDialog, so the wheel is already part of the root view when it becomes
        // the window content.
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
