/*
 * Detects EMUI and some of its major versions by reading the ro.build.version.emui system property
 * through SystemProperties2 and testing its text. Each call reads the property again, so no result
 * is cached. The fallback value passed to every lookup is accepted by none of the checks.
 */
package com.special.utils.rom;

import android.os.Build;

import com.special.utils.SystemProperties2;

import java.util.Arrays;
import java.util.HashSet;

public class HuaweiUtils {

    private static final String model = Build.MODEL.toLowerCase();
    private static final String manufacturer = Build.MANUFACTURER.toLowerCase();
    
    private static final HashSet<String> nxtModels = new HashSet<String>(Arrays.asList("huawei nxt-al10",
    		"huawei nxt-l29", "nxt-dl00","nxt-cl00","nxt-tl00","nxt-al01"));
    private static final HashSet<String> plkModels = new HashSet<String>(Arrays.asList("plk-l01",
    		"plk-al10", "plk-tl01","plk-ul00","plk-cl00","plk-al00","ath-tl00h"));
    private static final HashSet<String> frdModels = new HashSet<String>(Arrays.asList("frd-al00"));
    private static final HashSet<String> evaModels = new HashSet<String>(Arrays.asList("eva-l19","eva-l09","eva-l29"));
    private static final HashSet<String> vieModels = new HashSet<String>(Arrays.asList("vie-l09","vie-l29"));
    private static final HashSet<String> mtModels = new HashSet<String>(Arrays.asList("mt7-cl00","mt7-tl00","mt7-j1","mt7-l09","mt7-ul00","mt7-tl10"));
    private static final HashSet<String> crrModels = new HashSet<String>(Arrays.asList("crr-ul00","crr-cr00","tl00","crr-l09"));
    private static final HashSet<String> rioModels = new HashSet<String>(Arrays.asList("rio-l02","rio-l01","rio-l03","rio-ul00","rio-tl00","rio-cl00","plk-al00"));
    private static final HashSet<String> kiwModels = new HashSet<String>(Arrays.asList("kiw-al10","kiw-tl00","kiw-cl10","kiw-cl10","kiw-ul00"));

    /**
     * Matches the whole value, ignoring case, so only a version string equal to EmotionUI_3
     * counts; EmotionUI_3.1 does not.
     */
    public static boolean isEmui3() {
        String EMUI_3 = "EmotionUI_3";
        return SystemProperties2.get("ro.build.version.emui", "unkonw")
                .equalsIgnoreCase(EMUI_3);
    }

    /**
     * Case-sensitive prefix test that includes the dot, so EmotionUI_4.1 matches while
     * EmotionUI_40 would not.
     */
    public static boolean isEmui4() {
        return SystemProperties2.get("ro.build.version.emui", "unkonw")
                .startsWith("EmotionUI_4.");
    }

    /**
     * No dot follows the 9, so both EmotionUI_9.0 and EmotionUI_9.1 pass this prefix test.
     */
    public static boolean isEmui9() {
        return SystemProperties2.get("ro.build.version.emui", "unkonw")
                .startsWith("EmotionUI_9");
    }


    /**
     * Any EMUI version passes; the null check guards the prefix test if the lookup yields null.
     */
    public static boolean isEmui() {
        String version = SystemProperties2.get(
                "ro.build.version.emui", "unkonw");
        return version != null && version.startsWith("EmotionUI");
    }
}
