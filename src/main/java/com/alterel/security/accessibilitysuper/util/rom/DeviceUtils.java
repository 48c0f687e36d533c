/*
 * Reads the maker's ROM properties to tell OPPO, EMUI 4.1 and ColorOS 3 or later apart. Also turns
 * this app's launcher icon into a bitmap for the guides. The ROM checks read the system properties
 * on each call and hold no state.
 */
package com.alterel.security.accessibilitysuper.util.rom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.alterel.security.accessibilitysuper.common.ApplicationContextInstance;
import com.special.utils.SystemProperties2;

/**
 * The phone's maker and system version, and this app's icon for the guides.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static boolean isOppo() {
        // Either the manufacturer name or an OPPO ROM property is enough.
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER) || !SystemProperties2.getProperty("ro.build.version.opporom").isEmpty();
    }

    /** EMUI 4.1 (its property reads "EmotionUI_4.1") */
    public static boolean isEMUI41() {
        // Lowercasing makes the match case-insensitive, so EmotionUI_4.1.1 matches too.
        return SystemProperties2.getProperty("ro.build.version.emui").toLowerCase().startsWith("emotionui_4.1");
    }

    /** ColorOS V3 or later */
    public static boolean isAboveColoerOSV3() {
        String rom = SystemProperties2.getProperty("ro.build.version.opporom");
        if (rom.isEmpty()) {
            return false;
        }
        // Strips leading non-digits and keeps the major part: V3.0.0 gives 3, so true, and V2.1
        // gives 2, so false. A value with no leading number fails parsing and gives false.
        String digits = rom.replaceAll("^[^0-9]*", "");
        int cut = digits.indexOf('.');
        try {
            return Integer.parseInt(cut < 0 ? digits : digits.substring(0, cut)) >= 3;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** this app's launcher icon, or null without a context */
    public static Bitmap getAppIcon() {
        Context context = ApplicationContextInstance.getInstance().getContext();
        if (context == null) {
            return null;
        }
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            // Bitmap icons are returned as they are, while other drawables are drawn into a new
            // bitmap below.
            if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            // Intrinsic sizes are -1 for drawables without one, so each side is kept at least 1
            // pixel.
            int w = Math.max(1, icon.getIntrinsicWidth());
            int h = Math.max(1, icon.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, w, h);
            icon.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            // Any failure while reading or drawing the icon gives null.
            return null;
        }
    }
}
