/*
 * Keeps one boolean in private shared preferences that says whether the engine may go online. It
 * is read fresh on every call and is true until setEnabled(false) is stored.
 */
package com.alterel.scanengin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the clean engine may use the network (for its cloud queries and updates).
 */
public class NetworkSettings {
    private static final String PREFS = "cleaner_network";
    private static final String KEY_ENABLED = "network_enabled";

    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, true);
    }

    public static void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
