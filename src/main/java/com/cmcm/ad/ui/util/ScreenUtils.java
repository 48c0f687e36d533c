/*
 * Screen-metric helpers built on the SDK manager's context. They read pixel size and density,
 * derive scale ratios against a 720x1280 design size, convert dimensions and resize views. The
 * ratios are computed on first use and kept in public static fields until something sets them back
 * to null.
 */
package com.cmcm.ad.ui.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.ad.AdSdkManager;

public class ScreenUtils {
    private static final int DESIGN_WIDTH = 720;
    private static final int DESIGN_HEIGHT = 1280;

    /**
     * Null means not yet computed, so assigning null forces the next getter call to recompute.
     */
    public static Float widthRatio;
    public static Float heightRatio;

    public static float getWidthRatio() {
        if (widthRatio == null) {
            // Example: a 1080 px wide screen at density 3 gives 2*1080/(720*3) = 1.0; at density 2
            // it gives 1.5.
            widthRatio = 2 * getScreenWidth() / (DESIGN_WIDTH * getScreenDensity());
        }
        return widthRatio;
    }

    public static float getHeightRatio() {
        if (heightRatio == null) {
            // Same formula against the design height: 1920 px at density 3 gives 3840/3840 = 1.0.
            heightRatio = 2 * getScreenHeight() / (DESIGN_HEIGHT * getScreenDensity());
        }
        return heightRatio;
    }


    public static int getScreenWidth() {
        DisplayMetrics dm = null;
        try {
            dm = AdSdkManager.getInstance().getContext().getResources().getDisplayMetrics();
        } catch (Exception e) {
            dm = AdSdkManager.getInstance().getContext().getResources().getDisplayMetrics();
        }
        // Returns 0 when no metrics were obtained.
        return dm != null ? dm.widthPixels : 0;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = null;

        try {
            dm = AdSdkManager.getInstance().getContext().getResources().getDisplayMetrics();

        } catch (Exception e) {
            dm = AdSdkManager.getInstance().getContext().getResources().getDisplayMetrics();
        }

        return dm != null ? dm.heightPixels : 0;
    }

    public static float getScreenDensity() {
        DisplayMetrics dm = null;

        try {
            dm = AdSdkManager.getInstance().getContext().getResources().getDisplayMetrics();

        } catch (Exception e) {
            dm = AdSdkManager.getInstance().getContext().getResources().getDisplayMetrics();
        }
        return dm != null ? dm.density : 0;
    }


    /**
     * The cast truncates the float result, so 10 dp at density 2.75 gives 27.5 and becomes 27.
     */
    public static int dpToPx(int dp) {
        try {
            return (int) convertDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dp,
                    AdSdkManager.getInstance().getContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
            return (int) convertDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dp,
                    AdSdkManager.getInstance().getContext().getResources().getDisplayMetrics());
        }
    }


    // Custom units 6-10, beyond the TypedValue ones
    private static final int UNIT_DPI = 6;
    private static final int UNIT_SPI = 7;
    private static final int UNIT_HORIZONTAL_DP = 8;
    private static final int UNIT_HORIZONTAL_PX = 9;
    private static final int UNIT_VERTICAL_DP = 10;

    /**
     * Within this file only dpToPx calls this, always with COMPLEX_UNIT_DIP. Any unit not listed,
     * including COMPLEX_UNIT_PX, returns 0.
     */
    private static float convertDimension(int unit, float value,
                            DisplayMetrics metrics) {
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_DIP:
            case TypedValue.COMPLEX_UNIT_SP:
                return TypedValue.applyDimension(unit, value, metrics);
            case UNIT_DPI:
                // Divides instead of multiplying, turning pixels into dp: 30 at density 3 gives
                // 10.
                return value / metrics.density;
            case UNIT_SPI:
                return value / metrics.scaledDensity;
            case UNIT_HORIZONTAL_DP:
                // Scales the value by the height ratio before the normal dp conversion.
                return TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        value * getHeightRatio(),
                        metrics);
            case UNIT_HORIZONTAL_PX:
                // Returns the value scaled by the height ratio, with no density step.
                return value * getHeightRatio();
            case UNIT_VERTICAL_DP:
                // Scales the value by the width ratio before the dp conversion.
                return TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        value * getWidthRatio(),
                        metrics);
        }
        return 0;
    }

    // A size of -3 leaves that dimension unchanged
    public static void setViewSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        // Other negative values, such as MATCH_PARENT (-1) and WRAP_CONTENT (-2), are written
        // through as usual.
        if (width != -3) {
            lp.width = width;
        }
        if (height != -3) {
            lp.height = height;
        }
        // Setting the params again requests a new layout, so the size change takes effect.
        view.setLayoutParams(lp);
    }
}
