/*
 * Shows the same confirm/cancel prompt as a translucent Activity that can be launched from any
 * context. The show methods store the ad item and result listener in static fields before
 * launching, and onCreate reads them, picking the rich layout when an item is set and Wi-Fi is
 * enabled. It then sizes the dialog and fills title and message from Intent extras. Buttons report
 * 1 or 2 and finish, back reports 3, and onDestroy clears the static state.
 */
package com.cmcm.ad.adhandlelogic.impls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.data.util.NetworkUtils;
import com.cmcm.ad.interfaces.AdItem;

public class AdDialogActivity extends Activity {

    private TextView messageView;
    private TextView titleView;
    private RelativeLayout dialogLayout;

    /**
     * Static and shared by all instances; it is read at click time, so it is whichever listener
     * was set most recently.
     */
    protected static DialogResultListener clickCallback = null;
    protected static AdItem adItem = null;

    public static void setClickCallback(DialogResultListener listener) {
        clickCallback = listener;
    }

    public static void setAdItem(AdItem item) {
        adItem = item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Translucent status and navigation bars need API 19 (KITKAT), so older versions skip
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            attrs.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            getWindow().setAttributes(attrs);
        }
        // Lets the prompt show over and dismiss the keyguard; the transparent background leaves
        // only the dialog layout visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setBackgroundDrawableResource(R.color.adsdk_transparent);

        View root;
        // Same choice as AdDialog.showAdDialog, but the plain layout also gets an explicit
        // background colour on adsdk_ad_dialog_background.
        if (adItem != null && NetworkUtils.isWifiEnabled(this)) {
            root = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adsdk_layout_new_xiaomi_ad_dialog, null);
            //填充数据
            AdDialog.bindContent(getApplicationContext(), adItem, root);

        } else {
            root = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adsdk_activity_adsdk_ad_dialog, null);
            root.findViewById(R.id.adsdk_ad_dialog_background).setBackgroundColor(getResources().getColor(R.color.adsdk_adsdk_dialog_background));
        }

        setContentView(root);
        // bindViews must run after setContentView, since findViewById searches the set content;
        // adjustDialogWidth and fillText rely on the fields it sets.
        bindViews();


        adjustDialogWidth();
        fillText();
    }

    private void adjustDialogWidth() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int width = dm.widthPixels;
        int height = dm.heightPixels;


        // The screen metrics are only applied when rl_dialog exists in the inflated layout.
        if (dialogLayout == null) {
            return;
        }
        ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
        // Screens larger than 240x320 pixels get a fixed 315dp width, e.g. density 2.0 gives
        // 630px; smaller screens use the full width.
        if (width > 240 && height > 320) {
            // 315dp 转 px
            params.width = (int) (315 * density);
        } else {
            params.width = width;
        }

        dialogLayout.setLayoutParams(params);
    }

    private void bindViews() {
        // The message and title fields are null-checked later, so a layout without those views
        // still works; both button ids are used without a check.
        dialogLayout = ((RelativeLayout) findViewById(R.id.rl_dialog));
        messageView = ((TextView) findViewById(R.id.tv_dialog_msg));
        titleView = ((TextView) findViewById(R.id.tv_dialog_title));
        findViewById(R.id.btn_dialog_ok)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The result is reported before finish is called.
                        if (clickCallback != null) {
                            // 1: 确定
                            clickCallback.onResult(1);
                        }
                        finish();
                    }
                });
        findViewById(R.id.btn_dialog_cancel)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (clickCallback != null) {
                            // 2: 取消
                            clickCallback.onResult(2);
                        }
                        finish();
                    }
                });
    }

    private void fillText() {
        // Title and message come from the key_msg and key_title extras set by the show methods;
        // empty values keep the layout text.
        if (getIntent() == null) {
            return;
        }
        String msg = getIntent().getStringExtra("key_msg");
        String title = getIntent().getStringExtra("key_title");
        if (!TextUtils.isEmpty(msg) && messageView != null) {
            messageView.setText(msg);
        }
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setText(title);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports 3 after the default back handling; onDestroy, which clears the listener, comes
        // later in the lifecycle.
        if (clickCallback != null) {
            // 3: 返回键
            clickCallback.onResult(3);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the statics drops the item and listener once the prompt closes, so a later
        // launch must set them again.
        adItem = null;
        clickCallback = null;
    }

    /**
     * Synchronized on the class so the static setters and launch of one call do not interleave
     * with the other show method; FLAG_ACTIVITY_NEW_TASK is needed when the context is not an
     * Activity.
     */
    public static synchronized void showDownloadTipInUi(Context context,
                                                        AdItem item, String msg, String title, DialogResultListener listener) {
        if (null == context || listener == null) {
            return;
        }
        setAdItem(item);
        setClickCallback(listener);
        Intent intent = new Intent(context, AdDownloadTipActivityInUi.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_msg", msg);
        intent.putExtra("key_title", title);
        context.startActivity(intent);
    }

    /**
     * Same as showDownloadTipInUi but launches AdDownloadTipActivityInWork; the statics are set
     * before startActivity so onCreate finds them.
     */
    public static synchronized void showDownloadTipInWork(Context context,
                                                          AdItem item, String msg, String title, DialogResultListener listener) {
        if (null == context || listener == null) {
            return;
        }
        setClickCallback(listener);
        setAdItem(item);
        Intent intent = new Intent(context, AdDownloadTipActivityInWork.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_msg", msg);
        intent.putExtra("key_title", title);
        context.startActivity(intent);
    }
}
