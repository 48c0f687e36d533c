/*
 * Builds rounded-rectangle backgrounds with a stroke, converting sizes from dp to pixels and
 * resolving colors as resource ids through the application's Resources.
 */
package com.special.clean.prescan;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.special.base.application.BaseApplication;
import com.special.clean.R;
import com.special.utils.ScreenUtils;

/**
 * Drawable 相关的工具类。
 */

public class DrawableUtils {

    private static final int defaultColor = R.color.white;

    /**
     * 创建一个圆角矩形Drawable
     */
    public static Drawable createBackground(float radius, int bgColor, int strockWidth, int strockColor) {
        GradientDrawable gDrawable = new GradientDrawable();
        // Each argument of zero or below falls back to a default: radius 5 dp, stroke 1 dp, and
        // the white color resource for both stroke and fill; so createBackground(0, 0, 0, 0) gives
        // a 5 dp white rectangle with a 1 dp white border.
        if (radius <= 0) {
            radius = 5;
        }
        gDrawable.setCornerRadius(ScreenUtils.dpToPx(BaseApplication.getInstance(), radius));
        if (strockWidth <= 0) {
            strockWidth = 1;
        }
        if (strockColor <= 0) {
            strockColor = defaultColor;
        }
        gDrawable.setStroke(ScreenUtils.dpToPx(BaseApplication.getInstance(), strockWidth), getColor(strockColor));
        if (bgColor <= 0) {
            bgColor = defaultColor;
        }
        gDrawable.setColor(getColor(bgColor));
        return gDrawable;
    }

    public static int getColor(int colorId) {
        return getResources().getColor(colorId);
    }

    private static Resources getResources() {
        return BaseApplication.getInstance().getResources();
    }
}
