/*
 * Converts between dp, sp and pixels, computes how the current screen scales against a 720x1280 px
 * design at density 2, and edits view margins and sizes. Width and height scales are computed once
 * and kept in public static fields, so later calls reuse the metrics of the first context. The
 * margin and size setters treat -3 as leave unchanged, then reapply the params to the view.
 */
package com.special.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * <br/>分辨率类，根据屏幕分辨率调整界面元素的大小</br>
 */
public class ScreenUtils {
    /**
     * Cached results of getWidthScale and getHeightScale. Null means not yet computed, and
     * resetting a field to null forces a recompute.
     */
    public static Float widthScale = null;
    public static Float heightScale = null;


    /**
     * Units 6 to 10 are local codes beyond TypedValue's: 6 and 7 turn pixels back into dp and sp,
     * and 8 to 10 multiply by a screen scale. Any other unit gives 0.
     */
    private static float applyDimension(Context context, int unit, final float value, final DisplayMetrics metrics) {
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_DIP:
            case TypedValue.COMPLEX_UNIT_SP:
                return TypedValue.applyDimension(unit, value, metrics);
            case 6: // px -> dip
                return value / metrics.density;
            case 7: // px -> sp
                return value / metrics.scaledDensity;
            case 8: // dip, scaled by screen height
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value * getHeightScale(context), metrics);
            case 9: // scaled by screen height
                return value * getHeightScale(context);
            case 10: // dip, scaled by screen width
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value * getWidthScale(context), metrics);
        }
        return 0;
    }

    public static int dipToPx(final Context context, final float dip) {
        return (int) applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static int spToPx(Context context, final float sp) {
        return (int) applyDimension(context, TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float getWidthScale(Context context) {
        if (widthScale == null) {
            int screenWidth = BrandUtils.getScreenWidth(context);
            // This is the screen width in dp divided by 360: a 1080 px screen at density 3 gives
            // 1080*2/(720*3) = 1.0. The int product is promoted to float by the division.
            widthScale = (screenWidth * 2 / (720 * BrandUtils.getDensity(context)));
        }
        return widthScale;
    }

    public static float getHeightScale(Context context) {
        if (heightScale == null) {
            int screenHeightPixels = getPixelHeight(context);
            // Height works the same way against 640 dp: 1920 px at density 3 gives 3840/3840 =
            // 1.0.
            heightScale = (screenHeightPixels * 2 / (1280 * BrandUtils.getDensity(context)));
        }
        return heightScale;
    }

    public static double getScreenDiagonalInches(Context context) {
        int screenWidthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeightPixels = context.getResources().getDisplayMetrics().heightPixels;
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Applies Pythagoras to the pixel sides and divides by densityDpi: 1080x1920 at 480 dpi
        // gives about 2203/480, roughly 4.59. densityDpi is the bucketed density, so the result is
        // approximate.
        double size = Math.sqrt(Math.pow(screenWidthPixels, 2)
                + Math.pow(screenHeightPixels, 2));
        return size / dpi;
    }

    /**
     * 设置边距
     *
     * @param left   -3 不修改
     * @param top    -3 不修改
     * @param right  -3 不修改
     * @param bottom -3 不修改
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view == null)
            return;
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null)
            return;
        // Margins are applied only for these three LayoutParams types. Any other type is left
        // unchanged without error.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) layoutParams;
            applyMargins(view, p, left, top, right, bottom);
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) layoutParams;
            applyMargins(view, p, left, top, right, bottom);
        } else if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) layoutParams;
            applyMargins(view, p, left, top, right, bottom);
        }
    }

    private static void applyMargins(View view, ViewGroup.MarginLayoutParams p, int left, int top, int right,
                                     int bottom) {
        if (view == null)
            return;
        if (left != -3)
            p.leftMargin = left;
        if (top != -3)
            p.topMargin = top;
        if (right != -3)
            p.rightMargin = right;
        if (bottom != -3)
            p.bottomMargin = bottom;
        // setLayoutParams is needed so the view lays itself out again with the new margins.
        view.setLayoutParams(p);
    }

    public static int getScreenWidthPixels(final Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics == null) {
            // Fallback when there are no metrics: 1280 for width here, and 720 for height below.
            return 1280;
        }
        return metrics.widthPixels;
    }

    public static int getScreenHeightPixels(final Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics == null) {
            return 720;
        }
        return metrics.heightPixels;
    }


    /**
     * The height of the on-screen navigation bar below the activity's window, 0 when it has none.
     */
    public static int getNavigationBarHeight(android.app.Activity activity) {
        if (activity == null) {
            return 0;
        }
        android.view.Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        // Real metrics include system decorations, while getMetrics gives the area usable by the
        // app. The height difference is reported as the bar, clamped at 0.
        display.getRealMetrics(real);
        display.getMetrics(usable);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static void setLayoutSize(final View view, final int width, final int height) {
        if (view == null)
            return;
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null)
            return;
        // Pass -3 to keep a dimension. Other values, including MATCH_PARENT (-1) and WRAP_CONTENT
        // (-2), are written as given.
        if (width != -3)
            layoutParams.width = width;
        if (height != -3)
            layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    public static int getPixelHeight(Context context) {
        if (context == null)
            return 0;
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Get the launcher icon size in pixels for the given density dpi
     */
    public static int getDensityBucket(final int density) {
        // Below 160 dpi the result is 32, then 48, 72, 96 and 144 for each higher bucket, and 192
        // from 640 dpi up. For example, 420 dpi lies between 320 and 480 and gives 96.
        int bucket = 96;
        if (density < DisplayMetrics.DENSITY_MEDIUM) {
            bucket = 32;
        } else if (density >= DisplayMetrics.DENSITY_MEDIUM && density < DisplayMetrics.DENSITY_HIGH) {
            bucket = 48;
        } else if (density >= DisplayMetrics.DENSITY_HIGH && density < DisplayMetrics.DENSITY_XHIGH) {
            bucket = 72;
        } else if (density >= DisplayMetrics.DENSITY_XHIGH && density < DisplayMetrics.DENSITY_XXHIGH) {
            bucket = 96;
        } else if (density >= DisplayMetrics.DENSITY_XXHIGH && density < DisplayMetrics.DENSITY_XXXHIGH) {
            bucket = 144;
        } else if (density >= DisplayMetrics.DENSITY_XXXHIGH) {
            bucket = 192;
        }
        return bucket;
    }

}
