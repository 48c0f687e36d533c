/*
 * Dialog with a title, a content text, an ok button and a close view. Ok forwards to the ok
 * listener without dismissing; close dismisses and then calls closeListener if one is set. The
 * setters and bindListeners use the views without null checks, so the layout must contain every id
 * looked up in initViews or construction throws a NullPointerException.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alterel.wifi.R;

/**
 * title、content、1个ok按钮+1个close按钮
 * require layout: wifi_scan_help_dialog_layout_type11.xml
 * 
 *
 */

public class ContentCloseDialog extends BaseDialog
{

    private TextView contentText;
    private TextView okText;
    private View     closeView;

    public ContentCloseDialog(Context context)
    {
        super(context);
    }

    @Override
    public void initViews()
    {
        View rootView = null;

        rootView = LayoutInflater.from(context).inflate(R.layout.wifi_scan_help_dialog_layout_type11, null);

        // Assigning the inherited titleView is what lets BaseDialog.setTitleRes fill in the title.
        titleView = (TextView)rootView.findViewById(R.id.common_dialog_title_text);
        contentText = (TextView)rootView.findViewById(R.id.common_dialog_content_text);
        okText = (TextView)rootView.findViewById(R.id.common_dialog_ok_btn);
        closeView = rootView.findViewById(R.id.common_dialog_close_btn);

        setupDialog(rootView);
    }

    @Override
    public void setContentText(CharSequence content)
    {
        contentText.setText(content);
    }

    @Override
    public void setOkText(int res)
    {
        okText.setText(res);
    }

    @Override
    public void bindListeners()
    {
        // Called from the BaseDialog constructor right after initViews, so these fields are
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
