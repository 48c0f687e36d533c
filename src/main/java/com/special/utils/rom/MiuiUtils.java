/*
 * Detects MIUI and its major UI version from Build fields and from system properties read through
 * SystemProperties2. The per-version checks match ro.miui.ui.version.name exactly, ignoring case.
 * Except for V10, they then also require isMiuiVersionSupported to accept the build's incremental
 * version.
 */
package com.special.utils.rom;

import android.os.Build;
import android.text.TextUtils;

import com.special.utils.SystemProperties2;

public class MiuiUtils {

    private static final String model = Build.MODEL.toLowerCase();
    private static final String manufacturer = Build.MANUFACTURER.toLowerCase();

    private static boolean cachedVersionCheck = false;
    private static boolean versionChecked = false;

    /**
     * Returns true as soon as any single Build field hints at MIUI or a Xiaomi maker; the display
     * and manufacturer tests ignore case, while the model, device and product tests are
     * case-sensitive.
     */
    public static boolean isMiui() {
        String display = Build.DISPLAY;
        if (display != null && display.toUpperCase().contains("MIUI")) {
            return true;
        }
        String model = Build.MODEL;
        if (model != null && model.contains("MI-ONE")) {
            return true;
        }
        String device = Build.DEVICE;
        if (device != null && device.contains("mione")) {
            return true;
        }

        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null && manufacturer.equalsIgnoreCase("Xiaomi")) {
            return true;
        }
        String product = Build.PRODUCT;
        return product != null && product.contains("mione");
    }

    private static String getMiuiVersionName () {
        String version = SystemProperties2.get("ro.miui.ui.version.name", "UNKNOWN");
        // Null becomes empty so the caller can compare without a null check.
        return version == null ? "" : version;
    }

    public static boolean isMiuiV10 () {
        return getMiuiVersionName().equalsIgnoreCase("V10");
    }


    /**
     * Returns false for an empty incremental version, for a JLB build whose number is below 22, or
     * for a purely dotted numeric version below 3.3.29. Any parse failure is swallowed and returns
     * the default of true.
     */
    public static boolean isMiuiVersionSupported () {
        boolean isSupported = true;
        try {
            String incremental = SystemProperties2.get("ro.build.version.incremental", "unkonw");
            if (TextUtils.isEmpty(incremental)) {
                return false;
            }
            /*包含字母时，只有JLB开头且版本低于22的不支持*/
            java.util.regex.Pattern p = java.util.regex.Pattern.compile("(?i)[a-z]");
            java.util.regex.Matcher m = p.matcher(incremental);
            if (m.find()) {
                if (incremental.startsWith("JLB")) {
                    // The text after JLB must parse as a float: JLB21.5 gives 21.5 and is
                    // unsupported, JLB22 is supported, and JLB alone throws and ends up supported.
                    float version = Float.valueOf(incremental.substring(3, incremental.length()));
                    isSupported = !(version < 22);
                }
            } else {
                String[] cur = incremental.split("\\.");
                String[] shouldBe = "3.3.29".split("\\.");

                int length = (cur.length > shouldBe.length) ? shouldBe.length : cur.length;

                // The first differing part decides: for 3.4.1 the first parts tie at 3 and 4 > 3
                // returns true, while 3.3.28 returns false at 28 < 29.
                for (int i = 0; i < length; i++) {
                    int intCur = Integer.valueOf(cur[i]);
                    int intShouldBe = Integer.valueOf(shouldBe[i]);
                    if (intCur == intShouldBe) {
                        continue;
                    } else if (intCur > intShouldBe) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
        }
        return isSupported;
    }

    public static boolean isMiuiV7() {
        String version = SystemProperties2.get(
                "ro.miui.ui.version.name", "unkonw");
        if (version.equalsIgnoreCase("V7")) {
            return isMiuiVersionSupported();
        }
        return false;
    }

    public static boolean isMiuiV6() {
        String version = SystemProperties2.get(
                "ro.miui.ui.version.name", "unkonw");
        if (version.equalsIgnoreCase("V6")) {
            return isMiuiVersionSupported();
        }
        return false;
    }

    /**
     * Accepts V5, V6 or V7, ignoring case, and then applies the same incremental-version gate as
     * the single-version checks.
     */
    public static boolean isMiuiV5To7() {
        String version = SystemProperties2.get("ro.miui.ui.version.name", "unkonw");
        if (version == null) {
            return false;
        }
        if (   version.equalsIgnoreCase("V5") || version.equalsIgnoreCase("V7")
            || version.equalsIgnoreCase("V6")) {

            return isMiuiVersionSupported();
        }
        return false;
    }

    public static boolean isMiuiV8() {
        String version = SystemProperties2.get(
                "ro.miui.ui.version.name", "unkonw");
        if (version.equalsIgnoreCase("V8")) {
            return isMiuiVersionSupported();
        }
        return false;
    }
}
