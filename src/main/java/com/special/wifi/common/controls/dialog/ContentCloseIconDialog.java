/*
 * Dialog with a title, a content text, cancel and ok buttons, and a close icon, giving three exits
 * routed through BaseDialog. Cancel and the icon dismiss before calling their listeners; ok only
 * calls the ok listener. No view is checked for null, so each id looked up in initViews must exist
 * in the layout.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.wifi.R;

public class ContentCloseIconDialog extends BaseDialog
{
    private TextView  contentText;

    private TextView  cancelText;

    private TextView  okText;

    private ImageView closeIcon;

    private View      dividerView;

    public ContentCloseIconDialog(Context context)
    {
        super(context);
    }

    @Override
    public void initViews()
    {
        View rootView = null;

        rootView = LayoutInflater.from(context).inflate(R.layout.wifi_scan_help_dialog_layout_type19, null);

        titleView = (TextView)rootView.findViewById(R.id.common_dialog_title_text);
        contentText = (TextView)rootView.findViewById(R.id.common_dialog_content_text);
        cancelText = (TextView)rootView.findViewById(R.id.common_dialog_cancel_btn);
        okText = (TextView)rootView.findViewById(R.id.common_dialog_ok_btn);
        dividerView = rootView.findViewById(R.id.common_dialog_btn_middle_divider);
        // The cast requires this id to be an ImageView in the layout; any other widget type fails
        // with a ClassCastException during construction.
        closeIcon = (ImageView)rootView.findViewById(R.id.common_dialog_close_btn);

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
        // Cancel and the close icon both dismiss, but cancel calls cancelListener while the icon
        // calls closeListener. A caller that sets only the cancel listener therefore gets no
        // callback when the icon is tapped.
        cancelText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCancel(v);
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onClose(v);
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
