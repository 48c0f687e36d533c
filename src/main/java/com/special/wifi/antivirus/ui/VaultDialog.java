/*
 * Wraps a CustomWindowDialog around an inflated message layout with a title, a message and up to
 * two buttons, centered and not closed by outside touches unless setOutsideTouchCancel changes
 * that. The constructors store the layout id and then call the overridable initViews, which
 * inflates the given layout or a default one and looks up the views; this lets subclasses swap the
 * layout and find extra views. Text setters reveal their view, and button setters also style the
 * button and recompute the button strip and dividers.
 */
package com.special.wifi.antivirus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alterel.wifi.R;
import com.special.wifi.common.controls.dialog.CustomWindowDialog;
import com.special.wifi.common.safe.bridge.ContextHolder;

public class VaultDialog {
    private Context context;
    private CustomWindowDialog dialog = null;
    protected View rootView = null;

    /**
     * 0 means the default message layout is used.
     */
    private int layoutRes = 0;

    private TextView titleView;
    private View titleSpace;
    private TextView messageView;
    private TextView cancelButton;
    private TextView okButton;
    private View buttonLayout;

    private View topDivider;

    private View buttonDivider;

    public VaultDialog(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * The layout id must be stored before initViews runs, because initViews reads it.
     */
    public VaultDialog(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
        initViews();
    }

    public void setOutsideTouchCancel(boolean cancel) {
        // Assumes inflation succeeded; dialog is not null-checked here.
        dialog.setCanceledOnTouchOutside(cancel);
    }

    protected void initViews() {
        if (0 == layoutRes) {
            rootView = LayoutInflater.from(context).inflate(R.layout.wifi_scan_help_intl_dialog_vault_message, null);
        } else {
            rootView = LayoutInflater.from(context).inflate(layoutRes, null);
        }
        if (null != rootView) {
            titleView = (TextView) rootView.findViewById(R.id.dialog_vault_title);
            titleSpace = rootView.findViewById(R.id.dialog_vault_title_space);
            messageView = (TextView) rootView.findViewById(R.id.dialog_vault_message);
            cancelButton = (TextView) rootView.findViewById(R.id.dialog_vault_btn_cancel);
            okButton = (TextView) rootView.findViewById(R.id.dialog_vault_btn_ok);
            buttonLayout = rootView.findViewById(R.id.dialog_vault_btn_layout);

            topDivider = rootView.findViewById(R.id.dialog_vault_btn_top_divider);

            buttonDivider = rootView.findViewById(R.id.dialog_vault_btn_divider);

            dialog = new CustomWindowDialog(context, R.style.dialog, rootView, true);
            dialog.setWindowPosition(Gravity.CENTER, 0, 0);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    public void setTitleRes(int textResId) {
        // An unknown id makes getString throw. A string that resolves to empty leaves the title
        // unchanged.
        String textStr = context.getResources().getString(textResId);
        if (TextUtils.isEmpty(textStr)) {
            return;
        }
        setTitle(textStr);
    }

    public void setTitle(String text) {
        if (null != titleView) {
            titleView.setText(text);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setMessageRes(int textResId) {
        String textStr = context.getResources().getString(textResId);
        if (TextUtils.isEmpty(textStr)) {
            return;
        }
        setMessage(textStr);
    }

    public void setMessage(String text) {
        if (null != messageView) {
            messageView.setText(text);
            messageView.setVisibility(View.VISIBLE);

            // Once there is a message, the spacer is hidden. titleSpace is used without a null
            // check.
            titleSpace.setVisibility(View.GONE);
        }
    }

    public void setMessageSpanned(Spanned spanned) {
        if (null != messageView) {
            // Any formatting spans in spanned are kept. The spacer rule is the same as in
            // setMessage.
            messageView.setText(spanned);
            messageView.setVisibility(View.VISIBLE);

            titleSpace.setVisibility(View.GONE);
        }
    }

    public void setCancelButton(String text, View.OnClickListener listener, int style) {
        if (null != cancelButton) {
            cancelButton.setText(text);
            cancelButton.setOnClickListener(listener);
            cancelButton.setVisibility(View.VISIBLE);
            styleButton(cancelButton, style);
            // Styling happens before the recompute, and the recompute reads the visibility set
            // just above.
            updateButtonVisibility();
        }
    }

    public void setOkButtonRes(int textResId, View.OnClickListener listener, int style) {
        // An empty resolved string leaves the OK button hidden or unchanged.
        String textStr = context.getResources().getString(textResId);
        if (TextUtils.isEmpty(textStr)) {
            return;
        }
        setOkButton(textStr, listener, style);
    }

    public void setOkButton(String text, View.OnClickListener listener, int style) {
        if (null != okButton) {
            okButton.setText(text);
            okButton.setOnClickListener(listener);
            okButton.setVisibility(View.VISIBLE);
            styleButton(okButton, style);
            updateButtonVisibility();
        }
    }

    // style: 1 green, 2 red, anything else normal
    private void styleButton(TextView button, int style) {
        if (null == button) {
            return;
        }
        // Only styles 1 and 2 are recognized. Any other value, including 3, gets the normal color
        // without bold.
        switch (style) {
            case 1:
                button.setTextColor(ContextHolder.getContext().getResources()
                        .getColor(R.color.intl_dialog_button_text_color_green));
                button.getPaint().setFakeBoldText(true);
                break;
            case 2:
                button.setTextColor(ContextHolder.getContext().getResources()
                        .getColor(R.color.intl_dialog_button_text_color_red));
                button.getPaint().setFakeBoldText(true);
                break;
            default:
                button.setTextColor(ContextHolder.getContext()
                        .getResources().getColor(R.color.intl_dialog_button_text_color_normal));
                button.getPaint().setFakeBoldText(false);
                break;
        }
    }

    private void updateButtonVisibility() {
        // The strip is shown if either button is visible. For example, with only OK shown, the
        // strip and top divider appear while the button divider keeps its layout state. The button
        // divider is only ever switched on here, never off.
        if (cancelButton.getVisibility() != View.VISIBLE &&
            okButton.getVisibility() != View.VISIBLE) {
            //hide bottom panel and top divider
            topDivider.setVisibility(View.GONE);

            buttonLayout.setVisibility(View.GONE);
        } else {
            //show bottom panel and top divider
            topDivider.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
        }

        if (cancelButton.getVisibility() == View.VISIBLE && okButton.getVisibility() == View.VISIBLE) {
            buttonDivider.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        if (null != dialog) {
            // A finishing Activity gets no dialog shown. Other contexts show it unconditionally.
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog.show();
                }
            } else {
                dialog.show();
            }
        }
    }

    public void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Does nothing if inflation failed.
        if (null != dialog) {
            dialog.setOnDismissListener(listener);
        }
    }
}
