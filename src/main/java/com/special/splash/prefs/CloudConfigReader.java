/*
 * Reads an int cloud value for a caller-given section and key, passing the fixed first argument 14
 * and the caller's default.
 */
package com.special.splash.prefs;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;

public class CloudConfigReader {
    public static int readIntConfig(
            String key,
            int defValue,
            String section) {
        return CloudConfig.getIntValue(
                14,
                section,
                key,
                defValue);
    }
}
