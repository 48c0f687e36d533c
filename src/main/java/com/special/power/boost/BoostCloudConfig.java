/*
 * Reads integer and string settings from the inherited cloud config, always passing the fixed
 * first argument 11 with the caller's section, key and default.
 */
package com.special.power.boost;

public class BoostCloudConfig extends com.drarivik.cloudconfig.deepcloudconfig.CloudConfig {
    public static int getIntSetting(String section, String key, int defaultValue) {
        return getIntValue(11, section, key, defaultValue);
    }

    public static String getStringSetting(String section, String key, String defaultValue) {
        return getStringValue(11, section, key, defaultValue);
    }
}
