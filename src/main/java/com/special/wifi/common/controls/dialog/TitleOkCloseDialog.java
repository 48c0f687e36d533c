/*
 * Dialog with a title, an ok button and a close view. Ok forwards to the ok listener without
 * dismissing; close dismisses first and then calls closeListener when one is set.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alterel.wifi.R;

/**
 * 带title,1个ok button+1个close button
 * require layout:wifi_scan_help_dialog_layout_type4.xml
 * 
 *
 */
public class TitleOkCloseDialog extends BaseDialog
{
    private TextView okText;
    private View     closeView;

    public TitleOkCloseDialog(Context context)
    {
        super(context);
    }

    @Override
    public void initViews()
    {
        View rootView = null;

        rootView = LayoutInflater.from(context).inflate(R.layout.wifi_scan_help_dialog_layout_type4, null);

        titleView = (TextView)rootView.findViewById(R.id.common_dialog_title_text);
        okText = (TextView)rootView.findViewById(R.id.common_dialog_ok_btn);
        closeView = rootView.findViewById(R.id.common_dialog_close_btn);

        setupDialog(rootView);
    }

    /**
     * Overrides BaseDialog.setOkText although unannotated, because the signature matches; okText
     * must be non-null.
     */
    public void setOkText(int res)
    {
        okText.setText(res);
    }

    @Override
    public void bindListeners()
    {
        okText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOk(v);
            }
        });

        // The close view can be any View type, since only its click is used.
        closeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onClose(v);
            }
        });
    }
}
