/*
 * Tells whether the build's display text names Flyme at or above a version given in tenths, by
 * reading the first number in that text and at most one digit after its dot.
 */
package com.alterel.security.accessibilitysuper.util.rom;

import android.os.Build;

/**
 * Meizu's Flyme version.
 */
public final class MeiZuUtil {
    private MeiZuUtil() {
    }

    /** Flyme at or above the version given in tenths (45 = 4.5) */
    public static boolean isMeizuFlymeOverVersion(int version) {
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY;
        if (!display.toLowerCase().contains("flyme")) {
            return false;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)(?:\\.(\\d))?").matcher(display);
        if (!m.find()) {
            return false;
        }
        // Only one digit after the dot counts, so "Flyme 6.12" gives 6*10+1 = 61 and "Flyme 5"
        // gives 50. The first run of digits anywhere in the display text is used.
        int tenths = Integer.parseInt(m.group(1)) * 10 + (m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
        return tenths >= version;
    }
}
