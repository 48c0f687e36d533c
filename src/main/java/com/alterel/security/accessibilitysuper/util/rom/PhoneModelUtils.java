/*
 * Answers phone-maker questions from system properties. The MIUI checks all read the MIUI
 * version-name property: presence, an exact "V8", or a parsed major number of 6 or more. vivo is
 * recognised by the manufacturer name or by a vivo OS version property.
 */
package com.alterel.security.accessibilitysuper.util.rom;

import android.os.Build;

import com.special.utils.SystemProperties2;

/**
 * Which phone maker's system this is (MIUI versions, vivo).
 */
public final class PhoneModelUtils {
    private PhoneModelUtils() {
    }

    /** the MIUI version name ("V8"), "" off MIUI */
    public static String getMiuiVersionName() {
        return SystemProperties2.getProperty("ro.miui.ui.version.name");
    }

    public static boolean isMiui() {
        // Any non-empty version name counts as MIUI.
        return !getMiuiVersionName().isEmpty();
    }

    public static boolean isMiuiV8() {
        return "V8".equalsIgnoreCase(getMiuiVersionName());
    }

    /** MIUI V6 or later */
    public static boolean isMiuiNew() {
        String name = getMiuiVersionName();
        if (name.length() < 2 || (name.charAt(0) != 'V' && name.charAt(0) != 'v')) {
            return false;
        }
        try {
            // The digits after the leading V, up to the first non-digit, are parsed: "V10" gives
            // 10 (true), "V8.5" gives 8 (true), "V5" gives 5 (false). "Vx" leaves an empty string,
            // and the parse error gives false.
            return Integer.parseInt(name.substring(1).replaceAll("[^0-9].*$", "")) >= 6;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isVIVO() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER) || !SystemProperties2.getProperty("ro.vivo.os.version").isEmpty();
    }
}
