package com.special.utils;

import java.lang.reflect.Method;

/**
 * Reads system properties (android.os.SystemProperties, a hidden class, so it is reached by
 * reflection). A missing property or a failed lookup gives the default.
 */
public class SystemProperties2 {

    public static String get(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, def);
            return value != null ? value : def;
        } catch (Throwable e) {
            return def;
        }
    }

    public static String getProperty(String key, String def) {
        String value = get(key, "");
        return value == null || value.length() == 0 ? def : value;
    }

    /**
     * Gives "" when the property is not set.
     */
    public static String getProperty(String key) {
        return get(key, "");
    }

    /**
     * Gives null when the property is not set.
     */
    public static String getProperty2(String key) {
        return getProperty(key, null);
    }
}
