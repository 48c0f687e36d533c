/*
 * The screen width from ScreenUtils, and a switch that turns off a view's over-scroll effect.
 */
package com.special.utils;

import android.content.Context;
import android.view.View;

public class DisplayUtils {
    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidthPixels(context);
    }

    public static void disableOverScroll(View view) {
        if (view != null) {
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
}
