/*
 * Dialog with a title, a FrameLayout content container, an ok button and a close view. Ok calls
 * the ok listener without dismissing; close dismisses and then calls closeListener. setTitleRes is
 * overridden to write the title without BaseDialog's null check.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alterel.wifi.R;

/**
 * 带title、自定义content，1个ok按钮+1个close按钮
 * require layout:wifi_scan_help_dialog_layout_type12.xml
 *
 */
public class FrameContentDialog extends BaseDialog
{
    private FrameLayout frameContainer;
    private TextView okText;
    private View closeView;

    public FrameContentDialog(Context context)
    {
        super(context);
    }

    @Override
    public void initViews()
    {
        View rootView = null;

        rootView = LayoutInflater.from(context).inflate(R.layout.wifi_scan_help_dialog_layout_type12, null);

        titleView = (TextView)rootView.findViewById(R.id.common_dialog_title_text);
        frameContainer = (FrameLayout)rootView.findViewById(R.id.common_dialog_content_container);
        okText = (TextView)rootView.findViewById(R.id.common_dialog_ok_btn);
        closeView = rootView.findViewById(R.id.common_dialog_close_btn);

        setupDialog(rootView);
    }

    @Override
    public void setTitleRes(int res)
    {
        // Without the base null check, the layout must provide the title id or this throws.
        titleView.setText(res);
    }

    public void setOkText(int res)
    {
        okText.setText(res);
    }

    @Override
    public void bindListeners()
    {
        // bindListeners runs from the BaseDialog constructor right after initViews, so okText and
        // closeView are set by then.
        okText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOk(v);
            }
        });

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
