/*
 * Holds one lazily created instance that wraps the library's private SharedPreferences. Reads
 * return the default and writes are dropped until init has run once with a context.
 */
package com.alterel.security.accessibilitysuper.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The accessibility library's own preferences file. init must run before values are read or
 * written.
 */
public class PreferencesUtils {

    private static final String PREFS_NAME = "accessibility_super_prefs";
    private static volatile PreferencesUtils instance;

    private SharedPreferences preferences;

    private PreferencesUtils() {
    }

    /**
     * The context is not used here. Double-checked locking on the volatile field creates a single
     * instance.
     */
    public static PreferencesUtils getIns(Context context) {
        if (instance == null) {
            synchronized (PreferencesUtils.class) {
                if (instance == null) {
                    instance = new PreferencesUtils();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (preferences == null && context != null) {
            // Later init calls keep the first preferences. The application context is used so no
            // activity is held.
            preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences == null ? defValue : preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        if (preferences != null) {
            // apply saves the change asynchronously.
            preferences.edit().putBoolean(key, value).apply();
        }
    }
}
