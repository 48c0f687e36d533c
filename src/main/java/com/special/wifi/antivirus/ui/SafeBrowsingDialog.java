/*
 * Builds a centered alert dialog from one inflated layout and offers setters that fill in its
 * title, message, header icon, background tint and a go-back button before show() puts it on
 * screen. The constructor inflates the layout and looks up every view at once, so the setters only
 * change the text, color and visibility of views that already exist. Each button setter styles its
 * button and then recomputes whether the button strip and its dividers are shown. dismiss and
 * cancel forward to the wrapped CustomWindowDialog, and reportUrl hands a non-empty URL to
 * UrlReporter.
 */
package com.special.wifi.antivirus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.wifi.R;
import com.special.utils.BitmapDecodeUtils;
import com.special.wifi.antivirus.common.ui.TypefacedTextView;
import com.special.wifi.common.controls.dialog.CustomWindowDialog;
import com.special.wifi.common.safe.bridge.ContextHolder;
import com.special.wifi.common.safe.bridge.UrlReporter;

public class SafeBrowsingDialog implements DialogInterface {

    /**
     * True only on API level 10 and lower.
     */
    protected static final boolean LEGACY_SDK = Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1;
    /**
     * One options object is shared by the whole class and prepared once, when the class loads.
     */
    protected static final BitmapFactory.Options DECODE_OPTIONS = new BitmapFactory.Options();

    static {
        BitmapDecodeUtils.initOptions(DECODE_OPTIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On API 11 and higher, bitmaps decoded with these options come back mutable.
            DECODE_OPTIONS.inMutable = true;
        }
    }

    private Context context;
    /**
     * Stays null if inflation returned null, so show, dismiss and cancel all check it before use.
     */
    private CustomWindowDialog dialog = null;
    private View rootView = null;
    private TypefacedTextView typefacedTextView = null;
    private TextView titleText;
    private LinearLayout titleMainLayout;
    private TextView subTitleText;

    /**
     * 按钮组
     */
    private TextView continueButton;
    private TextView goBackButton;
    private View verticalDividerRow1;
    private View buttonHolder;
    private View topDividerRow1;
    private TextView continueButtonRow2;
    private TextView goBackButtonRow2;
    private View verticalDividerRow2;
    private View buttonHolderRow2;
    private View topDividerRow2;

    /**
     * 标题view 旁边的空间
     */
    private View titleSpace;

    private View mainLayout;
    private View headerLayout;
    private TextView headerIconFont;
    private ImageView headerIcon;
    private TextView messageText;
    private ImageView icon;
    private ImageView image;

    private RelativeLayout messageLayout;

    public SafeBrowsingDialog(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {

        // Inflated with no parent because the view becomes the content of a CustomWindowDialog
        // rather than part of an existing hierarchy.
        rootView = LayoutInflater.from(context).inflate(R.layout.wifi_scan_help_intl_alert_notice_layout, null);

        if (null != rootView) {
            titleText = (TextView) rootView.findViewById(R.id.tv_safe_browsing_dialog_title);
            titleMainLayout = (LinearLayout) rootView.findViewById(R.id.title_main_layout);
            subTitleText = (TextView) rootView.findViewById(R.id.tv_safe_browsing_dialog_sub_title);
            titleSpace = rootView.findViewById(R.id.tv_safe_browsing_title_space);
            messageLayout = (RelativeLayout) rootView.findViewById(R.id.dialog_message_layout);
            messageText = (TextView) rootView.findViewById(R.id.tv_safe_browsing_dialog_text);
            icon = (ImageView) rootView.findViewById(R.id.icon);
            image = (ImageView) rootView.findViewById(R.id.image);

            //第一行控件
            continueButton = (TextView) rootView.findViewById(R.id.tv_safe_browsing_dialog_continue);
            // Both button rows start with the continue button and the vertical divider hidden. Of
            // the two rows, the setters here only ever reveal the go-back button of row 1.
            continueButton.setVisibility(View.GONE);
            goBackButton = (TextView) rootView.findViewById(R.id.tv_safe_browsing_dialog_goback);
            buttonHolder = rootView.findViewById(R.id.tv_safe_browsing_dialog_button_holder);
            topDividerRow1 = rootView.findViewById(R.id.tv_safe_browsing_dialog_button_top_divider);
            verticalDividerRow1 = rootView.findViewById(R.id.tv_safe_browsing_dialog_button_vertical_divider);
            verticalDividerRow1.setVisibility(View.GONE);

            //第二行控件
            continueButtonRow2 = (TextView) rootView.findViewById(R.id.tv_safe_browsing_dialog_continue_row2);
            continueButtonRow2.setVisibility(View.GONE);
            goBackButtonRow2 = (TextView) rootView.findViewById(R.id.tv_safe_browsing_dialog_goback_row2);
            buttonHolderRow2 = rootView.findViewById(R.id.tv_safe_browsing_dialog_button_holder_row2);
            topDividerRow2 = rootView.findViewById(R.id.tv_safe_browsing_dialog_button_top_divider_row2);
            verticalDividerRow2 = rootView.findViewById(R.id.tv_safe_browsing_dialog_button_vertical_divider_row2);
            verticalDividerRow2.setVisibility(View.GONE);

            headerLayout = rootView.findViewById(R.id.tv_safe_browsing_dialog_header_layout);
            headerIconFont = (TextView) rootView.findViewById(R.id.tv_safe_browsing_dialog_header_iconfont);
            headerIcon = (ImageView) rootView.findViewById(R.id.tv_safe_browsing_dialog_header_icon);

            mainLayout = rootView.findViewById(R.id.tv_safe_main_layout);
            // Created only after every lookup, with rootView as its content. Outside touches do
            // not close it.
            dialog = new CustomWindowDialog(context, R.style.dialog, rootView, true);
            dialog.setWindowPosition(Gravity.CENTER, 0, 0);
            dialog.setCanceledOnTouchOutside(false);

            // Default state: the spacer is shown and the message is hidden, until setMessage swaps
            // them.
            titleSpace.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.GONE);
        }
    }

    public void setTitle(CharSequence title) {
        if (null != titleText) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * color is a color resource id, such as R.color.x, and is resolved through the dialog's
     * context. It is not an ARGB value.
     */
    public void setTitleColor(int color) {
        if (null != titleText) {
            titleText.setTextColor(context.getResources().getColor(color));
        }
    }

    public void setMessage(CharSequence message) {
        if (null != messageText) {
            messageText.setText(message);
            messageText.setVisibility(View.VISIBLE);

            // The message takes the spacer's place, so the spacer is hidden once there is a
            // message.
            titleSpace.setVisibility(View.GONE);
        }
    }

    //一行两个按钮的布局
    public void setGoBackButtonRes(int textResId, View.OnClickListener listener) {
        // An unknown id makes getString throw. A string that resolves to empty leaves the button
        // exactly as the layout had it.
        String textStr = context.getResources().getString(textResId);
        if (TextUtils.isEmpty(textStr)) {
            return;
        }
        setGoBackButton(textStr, listener);
    }

    public void setGoBackButton(String text, View.OnClickListener listener) {
        // Style 0 falls through to the default case of styleButton, giving the normal color
        // without bold.
        setGoBackButtonWithStyle(text, listener, 0);
    }

    public void setGoBackButtonWithStyle(CharSequence text, View.OnClickListener listener, int style) {
        if (null != goBackButton) {
            goBackButton.setText(text);
            goBackButton.setOnClickListener(listener);
            goBackButton.setVisibility(View.VISIBLE);
            // Styling and the visibility change come before updateButtonVisibility, because that
            // method reads the visibility set just above.
            styleButton(goBackButton, style);
            updateButtonVisibility();
        }
    }

    // style: 1 green, 2 red, 3 weak, anything else normal
    private void styleButton(TextView button, int style) {
        if (null == button) {
            return;
        }
        // Colors are resolved through ContextHolder's context, not the dialog's. Bold is switched
        // off explicitly for style 3 and the default, so a button restyled from 1 to 0 also loses
        // its bold.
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
            case 3:
                button.setTextColor(ContextHolder.getContext().getResources()
                        .getColor(R.color.intl_dialog_button_text_color_weak));
                button.getPaint().setFakeBoldText(false);
                break;
            default:
                button.setTextColor(ContextHolder.getContext()
                        .getResources().getColor(R.color.intl_dialog_button_text_color_normal));
                button.getPaint().setFakeBoldText(false);
                break;
        }
    }

    /**
     * The strip and its top divider are shown when either row-1 button is visible. The vertical
     * divider is only ever switched on here, never off. For example, with go-back visible and
     * continue gone, the holder and top divider show while the divider keeps the GONE state set in
     * initViews.
     */
    private void updateButtonVisibility() {
        if (continueButton.getVisibility() != View.VISIBLE &&
                goBackButton.getVisibility() != View.VISIBLE) {
            //hide bottom panel and top divider
            topDividerRow1.setVisibility(View.GONE);

            buttonHolder.setVisibility(View.GONE);
        } else {
            //show bottom panel and top divider
            topDividerRow1.setVisibility(View.VISIBLE);
            buttonHolder.setVisibility(View.VISIBLE);
        }

        if (continueButton.getVisibility() == View.VISIBLE && goBackButton.getVisibility() == View.VISIBLE) {
            verticalDividerRow1.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        if (null != dialog) {
            // With an Activity context, nothing is shown while that activity is finishing. Any
            // other context shows the dialog unconditionally.
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog.show();
                }
            } else {
                dialog.show();
            }
        }
    }

    @Override
    public void dismiss() {
        // Does nothing if inflation failed and no dialog exists.
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    @Override
    public void cancel() {
        // Forwards to the wrapped dialog's cancel. Does nothing if there is no dialog.
        if (null != dialog) {
            dialog.cancel();
        }
    }

    public void setHeaderIconText(int resId) {
        // The text glyph replaces the image icon. resId is a string resource, and these views are
        // used without null checks.
        headerIconFont.setVisibility(View.VISIBLE);
        headerIcon.setVisibility(View.GONE);
        headerIconFont.setText(resId);
    }

    /**
     * 设置对话框背景类型: 1 safe, 2 risky, 0 notice
     */
    public void setAlertType(int alertType) {

        // The main and header backgrounds always change together. Any value other than 0, 1 or 2,
        // such as 3, leaves both as they were.
        if (alertType == 1) {
            mainLayout.setBackgroundResource(R.drawable.wifi_scan_help_dialog_blue_bg);
            headerLayout.setBackgroundResource(R.drawable.wifi_scan_help_intl_alert_safe_icon_bg);
        } else if (alertType == 2) {
            mainLayout.setBackgroundResource(R.drawable.wifi_scan_help_dialog_orange_bg);
            headerLayout.setBackgroundResource(R.drawable.wifi_scan_help_intl_alert_risky_icon_bg);
        } else if (alertType == 0) {
            mainLayout.setBackgroundResource(R.drawable.wifi_scan_help_dialog_alert_bg);
            headerLayout.setBackgroundResource(R.drawable.wifi_scan_help_intl_alert_notice_icon_bg);
        }
    }

    public void reportUrl(String url) {
        // Null or empty URLs are ignored. Otherwise the URL is passed to UrlReporter together with
        // the fixed value 3.
        if (TextUtils.isEmpty(url)) return;
        UrlReporter.report(url, 3);
    }

}
