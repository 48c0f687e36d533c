/*
 * Paints an activity's status bar in a given color. On API 21 and later, unless isFullScreenDevice
 * reports true, the window's own status bar color is set. Otherwise, on API 19 and later, the
 * status bar is made translucent and a colored View of the status bar's height is placed at the
 * end of the decor view. The content root is then set to fit system windows so the content sits
 * below that view. Below API 19 nothing changes.
 */
package com.special.wifi.common.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.special.utils.rom.HuaweiUtils;

public class StatusBarUtil {
    public static void setStatusBarColor2(Activity activity, int color) {
        if (applyLollipopColor(activity, color)) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            int count = decorView.getChildCount();
            if (count > 0) {
                // A last decor child whose height equals the status bar height is taken as a bar
                // view added by an earlier call, so it is recolored instead of adding another.
                View statusBar = decorView.getChildAt(count - 1);
                if (statusBar != null && statusBar.getLayoutParams() != null
                        && statusBar.getLayoutParams().height == getStatusBarHeight(activity)
                ) {
                    statusBar.setBackgroundColor(color);
                    setViewAlpha(statusBar, color);
                } else {
                    decorView.addView(createStatusBarView(activity, color));
                    adjustContentPadding(activity);
                }
            } else {
                decorView.addView(createStatusBarView(activity, color));
                adjustContentPadding(activity);
            }
        }
    }

    private static void setViewAlpha(View statusBar, int color) {
        // Alpha is the top byte; e.g. 0x80FF0000 gives 128 and a view alpha of 128/255, about 0.5.
        // A zero alpha leaves the view's alpha unchanged.
        int alpha = (color >> 24) & 255;
        if (alpha != 0) {
            if (Build.VERSION.SDK_INT >= 11) {
                statusBar.setAlpha(alpha / 255f);
            }
        }
    }

    private static boolean applyLollipopColor(Activity aty, int color) {
        if (Build.VERSION.SDK_INT >= 21 && !isFullScreenDevice()) {
            // setStatusBarColor takes effect only when system bar backgrounds are drawn and the
            // translucent status flag is cleared.
            aty.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            aty.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            aty.getWindow().setStatusBarColor(color);
            return true;
        }
        return false;
    }

    private static void adjustContentPadding(Activity activity) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }

        ViewGroup view = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        ViewGroup rootView = (ViewGroup) view.getChildAt(0);
        if (rootView != null) {
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    private static View createStatusBarView(Activity activity, int color) {
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(activity));

        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
        setViewAlpha(statusBarView, color);
        return statusBarView;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name; if the id comes back 0, getDimensionPixelSize
        // throws Resources.NotFoundException.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    public static boolean isFullScreenDevice() {
        return HuaweiUtils.isEmui();
    }
}
