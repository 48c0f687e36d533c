package com.special.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtils {
    /**
     * A filled rectangle in the given colour ("#RRGGBB") with corners of radiusDp.
     */
    public static GradientDrawable createRoundDrawable(Context context, int radiusDp, String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(ScreenUtils.dpToPx(context, radiusDp));
        drawable.setColor(Color.parseColor(color));
        return drawable;
    }
}
