/*
 * Wraps one private SharedPreferences file as a lazily created, process-wide singleton. The rules
 * version is an int under a fixed key and reads 0 until it is stored. Times are longs stored under
 * keys that the callers choose.
 */
package com.alterel.security.accessibilitysuper.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The permission library's stored settings: the version of the ROM rules it holds, and times.
 */
public final class CommonConfig {
    private static final String PREFS = "accessibility_super_config";
    private static final String KEY_CLOUD_VERSION = "permission_cloud_version";
    private static CommonConfig sInstance;

    private final SharedPreferences prefs;

    private CommonConfig(Context context) {
        // The application context is used, and the first caller's context opens the file that all
        // later callers share.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two first callers cannot build two instances; contexts passed after the
     * first are ignored.
     */
    public static synchronized CommonConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CommonConfig(context);
        }
        return sInstance;
    }

    public int getPermissionCloudVersion() {
        return prefs.getInt(KEY_CLOUD_VERSION, 0);
    }

    public void setPermissionCloudVersion(int version) {
        // apply writes to disk in the background, so a read made right after sees the new value in
        // memory even before it reaches disk.
        prefs.edit().putInt(KEY_CLOUD_VERSION, version).apply();
    }

    public long getLongValue(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void setLongValue(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
