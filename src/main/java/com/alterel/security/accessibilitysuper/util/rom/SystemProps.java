package com.alterel.security.accessibilitysuper.util.rom;

import java.lang.reflect.Method;

/**
 * Reads system properties (ro.*) where the ROMs say who they are.
 */
final class SystemProps {
    private SystemProps() {
    }

    /** the property's value, "" when unset or unreadable */
    static String get(String key) {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Method get = props.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
