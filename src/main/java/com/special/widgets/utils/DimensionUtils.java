/*
 * Converts dimension values to pixels, either by the platform's dp and sp rules or after scaling
 * by the screen's size in dp against a 360 by 640 reference. Each public method picks a unit code
 * and sends it through one private switch. The scale factors come from ScreenUtils on first use
 * and are then kept in static fields that all callers share.
 */
package com.special.widgets.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimensionUtils {
    /**
     * Computed once while null and then reused, so later calls ignore the context they pass;
     * public, so callers can also overwrite them.
     */
    public static Float widthScale;
    public static Float heightScale;

    // 自定义单位：6、7 为像素反算 dp/sp，8~10 为按屏幕比例缩放
    private static final int UNIT_PX_TO_DIP = 6;
    private static final int UNIT_PX_TO_SP = 7;
    private static final int UNIT_HEIGHT_SCALED_DIP = 8;
    private static final int UNIT_HEIGHT_SCALED = 9;
    private static final int UNIT_WIDTH_SCALED_DIP = 10;

    private static float convertDimension(Context mContext, int mUnit, float mValue, DisplayMetrics metric) {
        switch (mUnit) {
            case TypedValue.COMPLEX_UNIT_DIP:
            case TypedValue.COMPLEX_UNIT_SP:
                return TypedValue.applyDimension(mUnit, mValue, metric);

            case UNIT_PX_TO_DIP:
                // Divides rather than multiplies, turning pixels back into dp: 90px at density 3
                // gives 30.
                return mValue / metric.density;
            case UNIT_PX_TO_SP:
                return mValue / metric.scaledDensity;
            case UNIT_WIDTH_SCALED_DIP:
                // Scales the dp value first, then converts it: 100 with scale 1.2 at density 2
                // gives 240px.
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mValue * getWidthScale(mContext), metric);
            case UNIT_HEIGHT_SCALED_DIP:
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mValue * getHeightScale(mContext), metric);
            case UNIT_HEIGHT_SCALED:
                return mValue * getHeightScale(mContext);
            // Any other code, such as TypedValue.COMPLEX_UNIT_PX, yields 0 rather than the input.
            default:
                return 0f;
        }
    }

    public static int dipToPx(Context mContext, float mValue) {
        // The int cast truncates, so 1.5dp at density 1.5 (2.25px) becomes 2.
        return (int) convertDimension(mContext, TypedValue.COMPLEX_UNIT_DIP, mValue, mContext.getResources().getDisplayMetrics());
    }


    public static int spToPx(Context mContext, float mValue) {
        return (int) convertDimension(mContext, TypedValue.COMPLEX_UNIT_SP, mValue, mContext.getResources().getDisplayMetrics());
    }

    public static int widthScaledToPx(Context mContext, float mValue) {
        return (int) convertDimension(mContext, UNIT_WIDTH_SCALED_DIP, mValue, mContext.getResources().getDisplayMetrics());
    }

    public static int heightScaledToPx(Context mContext, float mValue) {
        return (int) convertDimension(mContext, UNIT_HEIGHT_SCALED_DIP, mValue, mContext.getResources().getDisplayMetrics());
    }

    public static int heightScaledValue(Context mContext, float mValue) {
        return (int) convertDimension(mContext, UNIT_HEIGHT_SCALED, mValue, mContext.getResources().getDisplayMetrics());
    }

    /**
     * 屏幕宽度比例，以720为基准
     *
     * @return 相对于720基准的缩放比例
     */
    public static float getWidthScale(Context mContext) {
        if (widthScale == null) {
            // Width times 2 over density times 720 equals width in dp over 360: 1080px at density
            // 3 gives 1.0, and 1440px at density 3.5 gives about 1.14.
            widthScale = (ScreenUtils.getScreenWidth(mContext) * 2) / (ScreenUtils.getDensity(mContext) * 720);
        }
        return widthScale;
    }

    /**
     * 屏幕高度比例，以1280为基准
     *
     * @return 相对于1280基准的缩放比例
     */
    public static float getHeightScale(Context mContext) {
        if (heightScale == null) {
            // Same scheme for height against 640 dp: 1920px at density 3 gives 1.0.
            heightScale = (ScreenUtils.getScreenHeight(mContext) * 2) / (ScreenUtils.getDensity(mContext) * 1280);
        }
        return heightScale;
    }
}
