/*
 * Dialog with an ok button, a close view and a FrameLayout container, with no title or content
 * text. Ok calls the ok listener and leaves the dialog open; close dismisses and then calls
 * closeListener.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alterel.wifi.R;

/**
 * 1个ok按钮+1个关闭按钮，带frame布局，可根据实际情况加入内容
 * require layout:wifi_scan_help_dialog_layout_type5.xml
 */
public class OkCloseFrameDialog extends BaseDialog
{
    private TextView okText;
    private FrameLayout frameContainer;
    private View closeView;

    public OkCloseFrameDialog(Context context)
    {
        super(context);
    }

    @Override
    public void initViews()
    {
        View rootView = null;

        rootView = LayoutInflater.from(context).inflate(R.layout.wifi_scan_help_dialog_layout_type5, null);

        // titleView is never assigned here, so setTitleRes is a no-op for this dialog.
        okText = (TextView)rootView.findViewById(R.id.common_dialog_ok_btn);
        closeView = rootView.findViewById(R.id.common_dialog_close_btn);
        frameContainer = (FrameLayout)rootView.findViewById(R.id.common_dialog_content_container);

        setupDialog(rootView);
    }

    /**
     * Overrides BaseDialog.setOkText although it is unannotated; there is no null check, so the ok
     * id must be present.
     */
    public void setOkText(int res)
    {
        okText.setText(res);
    }

    @Override
    public void bindListeners()
    {
        // Runs from the BaseDialog constructor after initViews, so okText and closeView are
        // already set.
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
