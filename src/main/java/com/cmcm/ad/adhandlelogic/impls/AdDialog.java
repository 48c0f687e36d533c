/*
 * Builds and shows a confirm/cancel dialog for an ad download. When Wi-Fi is enabled and an ad
 * item is present, showAdDialog inflates a richer layout that bindContent fills with icon, title,
 * size, shortened description and star rating; otherwise it uses a plain title-and-message layout.
 * Button clicks dismiss the dialog and report 1 for confirm or 2 for cancel to the listener. For a
 * non-Activity context it picks an overlay window type by OS version and ROM before showing.
 */
package com.cmcm.ad.adhandlelogic.impls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.data.util.NetworkUtils;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.bitmapcache.AsyncImageView;
import com.cmcm.ad.util.system.RomUtils;
import com.special.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad确认对话框
 */
public class AdDialog extends Dialog {

    private View contentView = null;
    private Context context;
    /**
     * Static, so each new dialog overwrites it with its own context's resources.
     */
    private static Resources resources;

    /**
     * A remaining score of at least 1 draws a full star, exactly 0.5 a half star, and 0 or less an
     * empty star.
     */
    private static float fullStarThreshold = 1.0f;
    private static double halfStarValue = 0.5;
    private static float emptyStarThreshold = 0;
    /**
     * Descriptions longer than this many characters are cut and given an ellipsis.
     */
    private static int maxTitleLength = 21;

    public AdDialog(Context context) {
        super(context, R.style.AdDialog);
        this.context = context;
        resources = context.getResources();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // FLAG_SHOW_WHEN_LOCKED lets the dialog appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        if (contentView != null) {
            setContentView(contentView);
        }
    }


    /**
     * 填充数据
     */
    public static void bindContent(Context context, AdItem adItem, View contentView) {
        // Returns without touching any view when context or item is missing.
        if (context == null) {
            return;
        }
        if (adItem == null) {
            return;
        }

        AsyncImageView imageView = (AsyncImageView) contentView.findViewById(R.id.tv_dialog_app_image);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_dialog_app_title);
        TextView tvSize = (TextView) contentView.findViewById(R.id.tv_dialog_app_size);
        TextView tvText = (TextView) contentView.findViewById(R.id.tv_dialog_app_text);

        // Star views in display order; the loop below walks them left to right, subtracting one
        // point per star.
        List<ImageView> stars = new ArrayList<>();
        stars.add((ImageView) contentView.findViewById(R.id.tv_dialog_star1));
        stars.add((ImageView) contentView.findViewById(R.id.tv_dialog_star2));
        stars.add((ImageView) contentView.findViewById(R.id.tv_dialog_star3));
        stars.add((ImageView) contentView.findViewById(R.id.tv_dialog_star4));
        stars.add((ImageView) contentView.findViewById(R.id.tv_dialog_star5));
        // The icon loads asynchronously from its URL; an empty URL falls back to the default
        // avatar drawable.
        if (!TextUtils.isEmpty(adItem.getIconUrl())) {
            imageView.loadImage(adItem.getIconUrl());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.adsdk_miui_dialog_default_avatar));
        }

        String description = adItem.getDescription();

        // Example: a 30-character description becomes its first 21 characters plus "...", 24 in
        // all; 21 characters or fewer stay as they are.
        if (description != null && description.length() > maxTitleLength) {
            description = description.substring(0, maxTitleLength) + "...";
        }
        tvTitle.setText(adItem.getTitle());
        // The size row is hidden rather than shown empty when the item has no size.
        if (!TextUtils.isEmpty(adItem.getAppSize())) {
            tvSize.setText(adItem.getAppSize());
        } else {
            tvSize.setVisibility(View.GONE);
        }

        tvText.setText(description);

        // The rating is fixed at 4.0, not read from the item. Trace: stars 1 to 4 see 4, 3, 2 and
        // 1 and get full stars; star 5 sees 0 and gets an empty one. The half case needs exactly
        // 0.5, which whole steps from 4.0 never reach.
        double star_num = 4.0;
        // 展示星星
        for (int i = 0; i < stars.size(); ++i) {
            if (star_num >= fullStarThreshold) {
                stars.get(i).setImageDrawable(context.getResources().getDrawable(R.drawable.adsdk_dialog_app_star));
            }
            if (star_num == halfStarValue) {
                stars.get(i).setImageDrawable(context.getResources().getDrawable(R.drawable.adsdk_dialog_app_star_half));
            }
            if (star_num <= emptyStarThreshold) {
                stars.get(i).setImageDrawable(context.getResources().getDrawable(R.drawable.adsdk_dialog_app_star_empty));
            }

            star_num -= 1;
        }
    }

    /**
     * Returns null without building anything when context or listener is null; otherwise it
     * returns the dialog even if showing it threw.
     */
    public static AdDialog showAdDialog(final Context context, final AdItem adItem, final String msg, final String title, final DialogResultListener listener) {
        if (null == context || listener == null) {
            return null;
        }
        final AdDialog dialog = new AdDialog(context);

        View root;
        // The rich layout needs both Wi-Fi enabled and an ad item; either one missing selects the
        // plain layout.
        if (NetworkUtils.isWifiEnabled(context) && adItem != null) {
            root = LayoutInflater.from(context).inflate(R.layout.adsdk_layout_new_xiaomi_ad_dialog, null);
            //填充数据
            bindContent(context, adItem, root);
        } else {
            root = LayoutInflater.from(context).inflate(R.layout.adsdk_activity_adsdk_ad_dialog, null);
            TextView titleView = (TextView) root.findViewById(R.id.tv_dialog_title);
            // Title and message keep the layout's own text when the passed strings are empty or
            // the views are absent.
            if (!TextUtils.isEmpty(title) && titleView != null) {
                titleView.setText(title);
            }

            TextView messageView = (TextView) root.findViewById(R.id.tv_dialog_msg);
            if (!TextUtils.isEmpty(msg) && messageView != null) {
                messageView.setText(msg);
            }
        }
        dialog.setContentView(root);

        // Both layouts must contain btn_dialog_ok and btn_dialog_cancel, since these are used
        // without null checks.
        Button btnOkButton = (Button) root.findViewById(R.id.btn_dialog_ok);
        btnOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told 1.
                dialog.dismiss();

                if (listener != null) {
                    // 1: 确定
                    listener.onResult(1);
                }
            }
        });


        root.findViewById(R.id.btn_dialog_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            // 2: 取消
                            listener.onResult(2);
                        }
                    }
                });

        // Any failure while setting the window type or showing is swallowed; the caller still
        // receives the dialog object.
        try {
            // 在非activity中弹出dialog,设置type
            if (!(context instanceof Activity)) {
                // Android O and later require TYPE_APPLICATION_OVERLAY for overlay windows;
                // earlier versions choose system alert or toast only when overlays are allowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else if (DeviceInfo.isOverlayAllowed()) {
                    if (DeviceInfo.isSpecialDevice() && RomUtils.isXiaomiDevice()) {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    } else {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                    }
                }

                // Runs after the branch above, so on matching MIUI builds it overrides any earlier
                // choice with TYPE_TOAST.
                if (RomUtils.isAnyMiuiV5To8() && RomUtils.isNotJlb5Build()) {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                }
            }

            // Touching outside or pressing back closes the dialog without calling the listener,
            // since only the buttons report results.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
        } catch (Throwable t) {
            // ignore
        }
        return dialog;
    }
}
