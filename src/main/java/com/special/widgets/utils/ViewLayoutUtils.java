package com.special.widgets.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.special.utils.ScreenUtils;

/**
 * Layout helpers for the widgets; -3 keeps a size or margin as it is.
 */
public class ViewLayoutUtils {

    public static void setSize(View view, int width, int height) {
        ScreenUtils.setLayoutSize(view, width, height);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ScreenUtils.setMargins(view, left, top, right, bottom);
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}
