/*
 * Reads the boost_power cloud settings: the query type, with separate keys depending on isFromPs,
 * and two semicolon-separated lists parsed by splitSetting.
 */
package com.special.power.boost;

import android.text.TextUtils;

public class CloudConfig {

    public static class Settings2 {
        public static int getQueryType(int defaultValue, boolean isFromPs) {
            if (isFromPs) {
                return BoostCloudConfig.getIntSetting("boost_power", "power_cloud_ps_query_type", defaultValue);
            }
            return BoostCloudConfig.getIntSetting("boost_power", "power_cloud_query_type", defaultValue);
        }

        public static String[] getNotShowList() {
            return splitSetting("boost_power", "power_main_not_show_list", null, ";");
        }

        public static String[] getAppTypes() {
            return splitSetting("boost_power", "power_main_append_app_types", null, ";");
        }

        private static String[] splitSetting(String module, String key, String defaultStr, String split) {
            String[] result = null;
            // Returns null, not an empty array, when the module, key or separator is empty, or
            // when the stored value is empty.
            if (!(TextUtils.isEmpty(module) || TextUtils.isEmpty(key) || TextUtils.isEmpty(split))) {
                String str = BoostCloudConfig.getStringSetting(module, key, defaultStr);
                if (!TextUtils.isEmpty(str)) {
                    try {
                        // The separator is a regular expression. "a;b" gives [a, b], while ";;"
                        // splits into an empty array, so the whole string is returned as the only
                        // element, [;;].
                        result = str.split(split);
                        if (result == null || result.length <= 0) {
                            result = new String[]{str};
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On an exception the default string becomes the only element, and null
                        // stays the result if there is no default.
                        if (!TextUtils.isEmpty(defaultStr)) {
                            result = new String[]{defaultStr};
                        }
                    }
                }
            }
            return result;
        }
    }
}
