/*
 * Provides screen metrics read from the application context, scale ratios against a 720x1280
 * reference layout, dp-to-pixel conversion, and helpers that rewrite a view's size or margins. The
 * two ratios are computed lazily and cached in public static fields. Later display changes are
 * therefore not seen until a field is reset to null. The size and margin setters treat -3 as
 * "leave this value unchanged".
 */
package com.cm.content.onews.icon;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.special.news.channel.AppEnvUtils;

@SuppressWarnings("deprecation")
public class ScreenUtils {

    public static Float widthRatio;

    public static Float heightRatio;

    // 按照720px*1280px的比例

    /** 计算宽度比例 */
    public static float getWidthRatio() {
        if (widthRatio == null) {
            // For a 1080 px wide screen at density 3 this is 2 * 1080 / (720 * 3) = 1.0. A density
            // of 0 makes this float division give infinity or NaN, and that value is then cached.
            widthRatio = 2 * getScreenWidth() / (720 * getDensity());
        }
        return widthRatio;
    }

    /** 计算高度比例 */
    public static float getHeightRatio() {
        if (heightRatio == null) {
            // Uses the same formula against the 1280 reference height, so 1920 px at density 3
            // gives 2 * 1920 / 3840 = 1.0.
            heightRatio = 2 * getScreenHeight() / (1280 * getDensity());
        }
        return heightRatio;
    }

    /** 获取屏幕宽度 */
    public static int getScreenWidth() {
        DisplayMetrics dm = null;
        try {
            dm = AppEnvUtils.getAppContext().getResources().getDisplayMetrics();
        } catch (Exception e) {
            dm = AppEnvUtils.getAppContext().getResources().getDisplayMetrics();
        }
        // Returns 0 when the metrics are null.
        return dm != null ? dm.widthPixels : 0;
    }

    /** 获取屏幕高度 */
    public static int getScreenHeight() {
        DisplayMetrics dm = null;
        try {
            dm = AppEnvUtils.getAppContext().getResources().getDisplayMetrics();
        } catch (Exception e) {
            dm = AppEnvUtils.getAppContext().getResources().getDisplayMetrics();
        }
        return dm != null ? dm.heightPixels : 0;
    }

    /** 获取屏幕密度 */
    public static float getDensity() {
        DisplayMetrics dm = null;
        try {
            dm = AppEnvUtils.getAppContext().getResources().getDisplayMetrics();
        } catch (Exception e) {
            dm = AppEnvUtils.getAppContext().getResources().getDisplayMetrics();
        }
        return dm != null ? dm.density : 0;
    }

    public static int dpToPx(int dp) {
        try {
            // The result is truncated, so 3 dp at density 1.5 gives 4.5 and then 4 px.
            return (int) convertUnit(TypedValue.COMPLEX_UNIT_DIP, dp, AppEnvUtils.getAppContext()
                    .getResources().getDisplayMetrics());
        } catch (Exception e) {
            return (int) convertUnit(TypedValue.COMPLEX_UNIT_DIP, dp, AppEnvUtils.getAppContext()
                    .getResources().getDisplayMetrics());
        }
    }

    /**
     * 单位转换
     */
    private static float convertUnit(int fromUnit, float value, DisplayMetrics metrics) {
        // dip and sp go straight to TypedValue. The other codes are handled by the switch, and any
        // code outside 6 to 10 returns 0.
        if (fromUnit != TypedValue.COMPLEX_UNIT_DIP && fromUnit != TypedValue.COMPLEX_UNIT_SP) {
            switch (fromUnit) {
                // 6 and 7 divide by density or scaled density. 8 and 10 scale by the height or
                // width ratio and then convert as dp, while 9 applies only the height ratio.
                case 6:
                    return value / metrics.density;
                case 7:
                    return value / metrics.scaledDensity;
                case 8:
                    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value
                            * getHeightRatio(), metrics);
                case 9:
                    return value * getHeightRatio();
                case 10:
                    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value
                            * getWidthRatio(), metrics);
                default:
                    return 0;
            }
        }
        
        return TypedValue.applyDimension(fromUnit, value, metrics);
    }

    /** -3 keeps the current width or height */
    public static void setViewSize(View view, int w, int h) {
        // -3 does not collide with MATCH_PARENT (-1) or WRAP_CONTENT (-2), so those can still be
        // passed. The method returns silently if the view has no layout params yet.
        if (view == null)
            return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null)
            return;
        if (w != -3)
            params.width = w;
        if (h != -3)
            params.height = h;
        // Setting the params back is what makes the view request a new layout with the new size.
        view.setLayoutParams(params);
    }

    /**
     * 设置view margins (-3 keeps the current margin)
     */
    public static void setViewMargins(View v, int l, int t, int r, int b) {
        if (v == null)
            return;
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params == null)
            return;
        // Only these three parent types are handled; any other layout params are left untouched.
        if (params instanceof RelativeLayout.LayoutParams) {
            applyMargins(v, (RelativeLayout.LayoutParams) params, l, t, r, b);
        } else if (params instanceof LinearLayout.LayoutParams) {
            applyMargins(v, (LinearLayout.LayoutParams) params, l, t, r, b);
        } else if (params instanceof FrameLayout.LayoutParams) {
            applyMargins(v, (FrameLayout.LayoutParams) params, l, t, r, b);
        }
    }

    private static void applyMargins(View v, ViewGroup.MarginLayoutParams params, int l, int t, int r,
            int b) {
        if (v == null)
            return;
        if (l != -3) {
            params.leftMargin = l;
        }
        if (t != -3) {
            params.topMargin = t;
        }
        if (r != -3) {
            params.rightMargin = r;
        }
        if (b != -3) {
            params.bottomMargin = b;
        }
        // Writing the mutated params back makes the view request a layout, so the new margins take
        // effect.
        v.setLayoutParams(params);
    }

}
