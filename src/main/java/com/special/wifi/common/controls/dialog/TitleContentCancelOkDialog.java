/*
 * Dialog with a title, a content text, and cancel and ok buttons. Cancel dismisses and then calls
 * the cancel listener; ok calls only the ok listener. The setters use the views without null
 * checks, so every id looked up must exist in the layout.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alterel.wifi.R;

public class TitleContentCancelOkDialog extends BaseDialog
{
    private TextView contentText;

    private TextView cancelText;

    private TextView okText;

    private View dividerView;

    public TitleContentCancelOkDialog(Context context)
    {
        super(context);
    }

    @Override
    public void initViews()
    {
        View rootView = null;

        rootView = LayoutInflater.from(context).inflate(R.layout.wifi_scan_help_dialog_layout_type13, null);

        titleView = (TextView)rootView.findViewById(R.id.common_dialog_title_text);
        // setContentText writes here, overriding BaseDialog's no-op.
        contentText = (TextView)rootView.findViewById(R.id.common_dialog_content_text);
        cancelText = (TextView)rootView.findViewById(R.id.common_dialog_cancel_btn);
        okText = (TextView)rootView.findViewById(R.id.common_dialog_ok_btn);
        dividerView = rootView.findViewById(R.id.common_dialog_btn_middle_divider);

        setupDialog(rootView);
    }

    @Override
    public void setContentText(CharSequence content)
    {
        contentText.setText(content);
    }

    @Override
    public void setCancelText(int res)
    {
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
        // Both bindings run during construction, so a missing button id throws before the caller
        // receives the object.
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
