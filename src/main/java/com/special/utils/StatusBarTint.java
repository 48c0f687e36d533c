/*
 * Sets the status bar colour from Android 5 on and makes the root view leave room for the bar.
 */
package com.special.utils;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Colours the status bar to match the screen's root view.
 */
public class StatusBarTint {

    public static void setStatusBarColor(Activity activity, ViewGroup rootView, int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // The translucent flag would override the colour, and the system draws the bar's
        // background only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
        if (rootView != null) {
            // Pads the content below the status bar instead of drawing it underneath.
            rootView.setFitsSystemWindows(true);
        }
    }

    public static void setStatusBarResColor(Activity activity, ViewGroup rootView, int colorRes) {
        if (activity == null) {
            return;
        }
        // Resolves the colour resource to an ARGB value before the Android version check runs.
        setStatusBarColor(activity, rootView, activity.getResources().getColor(colorRes));
    }
}
