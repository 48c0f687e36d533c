/*
 * dp and sp to pixel conversions, each handed to ScreenUtils.
 */
package com.special.utils;

import android.content.Context;

public class DensityUtils {
    public static int dpToPx(Context context, float dp) {
        return ScreenUtils.dpToPx(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return ScreenUtils.spToPx(context, sp);
    }
}
