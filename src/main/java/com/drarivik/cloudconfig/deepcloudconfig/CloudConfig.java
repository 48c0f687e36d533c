package com.drarivik.cloudconfig.deepcloudconfig;

import android.text.TextUtils;

import com.drarivik.cloudconfig.util.CloudConfigUtils;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;

/**
 * Reads the stored cloud config: the value of a key in a section of a function type, or the
 * caller's default when the config has none (or is not readable yet).
 */
public class CloudConfig {
    static final String MMKV_ID = "deep_cloud_config";

    protected CloudConfig() {
    }

    /**
     * The store all processes share; null while MMKV is not initialized.
     */
    static MMKV getStore() {
        try {
            return MMKV.mmkvWithID(MMKV_ID, MMKV.MULTI_PROCESS_MODE);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The value as text, or null when the section or the key is absent.
     */
    static String getRawValue(int funcType, String section, String key) {
        if (TextUtils.isEmpty(section) || key == null) {
            return null;
        }
        MMKV store = getStore();
        if (store == null) {
            return null;
        }
        String data = CloudConfigUtils.getAllData(store, funcType, section);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            if (!json.has(key) || json.isNull(key)) {
                return null;
            }
            return json.optString(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getStringValue(int funcType, String section, String key, String defValue) {
        String value = getRawValue(funcType, section, key);
        return value != null ? value : defValue;
    }

    public static int getIntValue(int funcType, String section, String key, int defValue) {
        String value = getRawValue(funcType, section, key);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static long getLongValue(int funcType, String section, String key, long defValue) {
        String value = getRawValue(funcType, section, key);
        if (value == null) {
            return defValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * "true"/"false", or a number (non-zero is true).
     */
    public static boolean getBooleanValue(int funcType, String section, String key, boolean defValue) {
        String value = getRawValue(funcType, section, key);
        if (value == null) {
            return defValue;
        }
        value = value.trim();
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        try {
            return Long.parseLong(value) != 0;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
