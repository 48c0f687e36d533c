/*
 * Static pass-throughs to CloudConfig for string, int and long values. Each one hands on the
 * function type, section, key and the caller's default unchanged, and returns whatever CloudConfig
 * gives.
 */
package com.special.permission.guide;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;

/**
 * Cloud values of the doze guide (section cmcooler_homepop_doze), read through CloudConfig.
 */
public class CloudDozeGuideConfig {

    public static String getStringValue(int funcType, String section, String key, String defValue) {
        return CloudConfig.getStringValue(funcType, section, key, defValue);
    }

    public static int getIntValue(int funcType, String section, String key, int defValue) {
        return CloudConfig.getIntValue(funcType, section, key, defValue);
    }

    public static long getLongValue(int funcType, String section, String key, long defValue) {
        return CloudConfig.getLongValue(funcType, section, key, defValue);
    }
}
