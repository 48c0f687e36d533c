/*
 * Dialog with a content text, a single ok button and a close icon, and no title. Ok forwards to
 * the ok listener and leaves the dialog open; the icon dismisses and then calls closeListener.
 * Every setter and binding checks for null, so missing views are skipped.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.wifi.R;

public class ContentOkIconDialog extends BaseDialog
{
    private TextView  contentText;
    private TextView  okText;
    private ImageView closeIcon;

    public ContentOkIconDialog(Context context)
    {
        super(context);
    }

    @Override
    public void initViews()
    {
        View rootView = null;

        rootView = LayoutInflater.from(context).inflate(R.layout.wifi_scan_help_dialog_layout_type30, null);

        contentText = (TextView)rootView.findViewById(R.id.common_dialog_content_text);
        okText = (TextView)rootView.findViewById(R.id.common_dialog_ok_btn);
        // Looked up as an ImageView, so a view of another type at this id fails the cast.
        closeIcon = (ImageView)rootView.findViewById(R.id.common_dialog_close_btn);

        setupDialog(rootView);
    }

    @Override
    public void setContentText(CharSequence content)
    {
        if (contentText != null)
        {
            contentText.setText(content);
        }
    }

    @Override
    public void setOkText(int res)
    {
        if (okText != null)
        {
            okText.setText(res);
        }
    }

    @Override
    public void bindListeners()
    {
        if (okText != null)
        {
            okText.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    onOk(v);
                }
            });
        }
        
        // If the icon is absent, no click bound here dismisses the dialog, because ok alone leaves
        // it open.
        if (closeIcon != null)
        {
            closeIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onClose(v);
                }
            });
        }
    }
}
