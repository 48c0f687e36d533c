/*
 * Picks the cloud query type, defaulting to 2 when isFromPs is true and to 5 otherwise.
 */
package com.special.power.boost;

public class CloudQueryHelper {
    public static boolean enabled = false;

    public static int getQueryType(boolean isFromPs) {
        return getValidQueryType(isFromPs, isFromPs ? 2 : 5);
    }

    // Falls back to the default when the cloud value is outside 0..5
    public static int getValidQueryType(boolean isFromPs, int defaultType) {
        int type = CloudConfig.Settings2.getQueryType(defaultType, isFromPs);
        // For example, a cloud value of 7 with isFromPs false is replaced by 5.
        if (!(type == 0 || type == 1 || type == 2 || type == 3 || type == 4 || type == 5)) {
            type = defaultType;
        }
        return type;
    }
}
