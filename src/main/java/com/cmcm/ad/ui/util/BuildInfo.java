/*
 * Returns a fixed string constant reported as the build time.
 */
package com.cmcm.ad.ui.util;

public class BuildInfo {

    public static String getBuildTime() {
        return "20210926145647";
    }
}
