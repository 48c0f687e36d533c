/*
 * Supplies color resource ids for safe, warning, danger and risk states, and wraps text in an HTML
 * font tag of a given color.
 */
package com.special.wifi.common.ui;

import android.content.Context;

import com.alterel.wifi.R;

/**
 * Get the color resource
 */

public class ColorResources {

    public static int getSafeColor(){
        return R.color.cms_common_safe_start_color;
    }

    public static int getWarnColor(){
        return R.color.cms_common_warn_start_color;
    }

    public static int getDangerColor(){
        return R.color.cms_common_danger_start_color;
    }

    public static String toHexColor(Context context, int color) {
        // Masking drops the alpha byte; e.g. 0xFF336699 becomes "336699".
        return Integer.toHexString(context.getResources().getColor(color) & 0x00FFFFFF);
    }

    public static String wrapWithColor(Context context, String txt, int color) {
        return "<font color=#" + toHexColor(context, color) + ">" + txt + "</font>";
    }

    public static int getRiskBackgroundColor() {

        return R.color.intl_backgroud_color_risk;
    }
}
