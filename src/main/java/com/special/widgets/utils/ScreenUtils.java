/*
 * Reads density and pixel sizes from a context's display metrics.
 */
package com.special.widgets.utils;

import android.content.Context;

public class ScreenUtils {
    public static float getDensity(Context context) {
        // Only density tolerates null, returning 0; width and height need a non-null context.
        return context == null ? 0 : context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
