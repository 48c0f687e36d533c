/*
 * Dialog with a content text and two buttons, cancel and ok, and no title view, so setTitleRes
 * does nothing for it. Cancel dismisses and then calls the cancel listener, while ok only calls
 * the ok listener. Every setter and binding checks its view for null, so a layout that lacks one
 * of the ids skips that part instead of throwing.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alterel.wifi.R;

public class ContentCancelOkDialog extends BaseDialog
{
    private TextView  contentText;

    private TextView  cancelText;

    private TextView  okText;

    private View      dividerView;

    public ContentCancelOkDialog(Context context)
    {
        super(context);
    }

    @Override
    public void initViews()
    {
        View rootView = null;

        // Inflated with a null parent, so the root's layout_ attributes are not resolved against a
        // container; the root becomes the window content in setupDialog.
        rootView = LayoutInflater.from(context).inflate(R.layout.wifi_scan_help_dialog_layout_type29, null);

        contentText = (TextView)rootView.findViewById(R.id.common_dialog_content_text);
        cancelText = (TextView)rootView.findViewById(R.id.common_dialog_cancel_btn);
        okText = (TextView)rootView.findViewById(R.id.common_dialog_ok_btn);
        dividerView = rootView.findViewById(R.id.common_dialog_btn_middle_divider);

        // Comes after the lookups so the views exist before the window is built; the BaseDialog
        // constructor calls bindListeners once this returns.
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
    public void setCancelText(int res)
    {
        if (cancelText != null)
        {
            cancelText.setText(res);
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
        // Runs from the BaseDialog constructor, so cancelText and okText already hold whatever
        // initViews found.
        if (cancelText != null)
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
    }
}
