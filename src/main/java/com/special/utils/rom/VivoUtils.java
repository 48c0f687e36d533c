/*
 * Reads a vivo build display id through SystemUtils, passing an empty default, and classifies the
 * OS version by lowercase substring matches on it. An empty id fails every check.
 */
package com.special.utils.rom;

import android.text.TextUtils;

import com.special.utils.SystemUtils;

public class VivoUtils {
    public static String getDisplayId () {
        return SystemUtils.getModelOrDefault("ro.vivo.os.build.display.id", "");
    }

    public static boolean isOsBetween2And4 () {
        String displayId = getDisplayId();
        if (TextUtils.isEmpty(displayId)) {
            return false;
        }
        // These are substring tests after lowercasing, so an id containing OS_3.1 becomes os_3.1
        // and matches, while one containing os_2.4 matches nothing.
        return !TextUtils.isEmpty(displayId) && (displayId.toLowerCase().contains("os_2.6")
                || displayId.toLowerCase().contains("os_2.5.1")
                || displayId.toLowerCase().contains("os_2.5")
                || displayId.toLowerCase().contains("os_3.")
                || displayId.toLowerCase().contains("os_4."));
    }

    public static boolean isOs4 () {
        String displayId = getDisplayId();
        if (TextUtils.isEmpty(displayId)) {
            return false;
        }
        // No dot follows the 4, so any id containing os_4, such as os_4.0, matches.
        return !TextUtils.isEmpty(displayId) && displayId.toLowerCase().contains("os_4");
    }
}
