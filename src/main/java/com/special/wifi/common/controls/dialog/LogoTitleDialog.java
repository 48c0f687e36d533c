/*
 * Dialog with a logo area, a title, a content text, and cancel and ok buttons. Ok forwards to the
 * ok listener and leaves the dialog open; cancel dismisses first and then calls the cancel
 * listener. No view is checked for null, so the layout must contain every id looked up in
 * initViews.
 */
package com.special.wifi.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.wifi.R;

/**
 * 带logo、title、content、2个或1个按钮弹窗
 * require layout:wifi_scan_help_dialog_layout_type18.xml
 *
 */
public class LogoTitleDialog extends BaseDialog
{
    private TextView contentText;
    private TextView cancelText;
    private TextView okText;
    private ImageView logoImage;
    private RelativeLayout logoLayout;
    private TextView logoTitle;

    public LogoTitleDialog(Context context)
    {
        super(context);
    }

    @Override
    public void initViews()
    {
        // Inflated without a parent; the root is passed to setupDialog as the window content.
        View rootView = LayoutInflater.from(context).inflate(R.layout.wifi_scan_help_dialog_layout_type18, null);

        // Each typed cast requires the id to resolve to the declared widget class, or construction
        // fails with a ClassCastException.
        logoLayout = (RelativeLayout)rootView.findViewById(R.id.common_dialog_top_pic_logo_layout);
        titleView = (TextView)rootView.findViewById(R.id.common_dialog_title_text);
        contentText = (TextView)rootView.findViewById(R.id.common_dialog_content_text);
        cancelText = (TextView)rootView.findViewById(R.id.common_dialog_cancel_btn);
        okText = (TextView)rootView.findViewById(R.id.common_dialog_ok_btn);
        logoImage = (ImageView)rootView.findViewById(R.id.common_dialog_top_pic_logo);
        logoTitle = (TextView)rootView.findViewById(R.id.common_dialog_top_pic_logo_title);

        setupDialog(rootView);
    }

    @Override
    public void setContentText(CharSequence content)
    {
        // Takes a CharSequence, so styled text keeps its spans when shown.
        contentText.setText(content);
    }

    @Override
    public void setOkText(int res)
    {
        okText.setText(res);
    }

    @Override
    public void setCancelText(int res)
    {
        cancelText.setText(res);
    }

    @Override
    public void bindListeners()
    {

        // Both buttons are bound unconditionally, so a layout used with only one button still
        // needs both ids or binding throws.
        okText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOk(v);
            }
        });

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
