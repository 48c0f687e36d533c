/*
 * Provides the shared show flow for permission guides. tryShow records the activity and asks the
 * subclass's shouldShow; show re-checks the activity and any open dialog before calling doShow.
 * Subclasses build their UI through showDialog, which inflates the guide layout, fills in the
 * title, the HTML message and the header background, and forwards close and confirm taps to a
 * GuideClickListener. The activity field is shared state that shouldShow, doShow and showDialog
 * all read, so tryShow or show must set it first.
 */
package com.special.home.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.connector.app.IAppCfgProvider;
import com.special.home.R;
import com.special.widgets.dialog.AlertDialog2;

public abstract class BasePermissionGuide implements PermissionGuide {

    /**
     * Last dialog built by showDialog. show uses it to avoid opening a second dialog while one is
     * visible, and listeners use it to dismiss.
     */
    protected AlertDialog2 dialog;
    Activity activity;

    @Override
    public boolean tryShow(Activity activity) {
        if (activity == null) return false;
        // Stored before shouldShow is called, because subclass checks read this field.
        this.activity = activity;
        return shouldShow();
    }

    @Override
    public void show(Activity activity) {
        if (activity == null) return;
        if (activity.isFinishing()) return;
        // A guide whose dialog is still on screen is not shown again.
        if (dialog != null && dialog.isShowing()) return;
        this.activity = activity;
        doShow();
    }

    protected abstract boolean shouldShow();

    protected abstract void doShow();

    @SuppressLint("InlinedApi")
    protected void showDialog(String title, String message, int topBgRes,final GuideClickListener listener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View rootView = inflater.inflate(R.layout.home_permission_guide_dialog, null);
        FrameLayout topBg = (FrameLayout) rootView.findViewById(R.id.top_bg);
        topBg.setBackgroundResource(topBgRes);
        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText(title);
        TextView messageView = (TextView) rootView.findViewById(R.id.message);
        // Android N added the overload that takes a flag, and older releases use the one-argument
        // form, so the message is parsed as HTML in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            messageView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            messageView.setText(Html.fromHtml(message));
        }
        ImageView closeView = (ImageView) rootView.findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps only notify the listener, so dismissing the dialog is up to the listener.
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        View confirmView = rootView.findViewById(R.id.button);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        AlertDialog2.Builder builder = new AlertDialog2.Builder(activity);
        builder.setViewWithPadding(rootView, 0, 0, 0, 0);
        // The back key can cancel the dialog, but a touch outside it cannot.
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // When the activity is finishing, the dialog is still created and stored but is not shown.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_permission_guide_title);
        String guideTitle = getGuideTitle();
        tvTitle.setText(guideTitle);
    }

    private String getGuideTitle() {
        // Looks up the app config provider through ARouter by path. When no provider is returned,
        // the title falls back to an empty string.
        IAppCfgProvider appCfgProvider = (IAppCfgProvider) ARouter.getInstance()
                .build("/app/cfg")
                .navigation();
        String title;
        if (appCfgProvider != null) {
            title = appCfgProvider.getAppName(activity);
        } else {
            title = "";
        }
        return title;
    }

    public interface GuideClickListener {
        void onClose();

        void onConfirm();
    }
}
