/*
 * Sets the status bar to a colour resource by handing the call to StatusBarTint.
 */
package com.special.utils;

import android.app.Activity;
import android.view.ViewGroup;

public class StatusBarUtils {
    public static void setStatusBarColorRes(Activity activity, ViewGroup rootView, int colorRes) {
        StatusBarTint.setStatusBarResColor(activity, rootView, colorRes);
    }
}
