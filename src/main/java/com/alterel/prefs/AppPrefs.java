package com.alterel.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.alterel.locale.LocaleConfig;

/**
 * The clean engine's settings: the locale the host set, and what is known of the native library
 * copy.
 */
public class AppPrefs {
    private static final String PREFS = "cleaner_prefs";
    private static volatile AppPrefs instance;

    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs(context);
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the config's language (its package name field) and country (its label).
     */
    public void addLocaleConfig(LocaleConfig config) {
        if (config == null) {
            return;
        }
        prefs.edit().putString("locale_language", config.getPackageName())
                .putString("locale_country", config.getLabel()).apply();
    }

    /**
     * The locale the host set, in the same shape addLocaleConfig took it (language as package
     * name, country as label); the phone's when none was set.
     */
    public LocaleConfig getLanguage(Context context) {
        java.util.Locale phone = java.util.Locale.getDefault();
        String language = prefs.getString("locale_language", phone.getLanguage());
        String country = prefs.getString("locale_country", phone.getCountry());
        return new LocaleConfig(context, language, country);
    }

    /**
     * Milliseconds since the engine first ran; -1 before that.
     */
    public long getDurationMillis() {
        long first = prefs.getLong("first_run_time", -1L);
        if (first == -1L) {
            prefs.edit().putLong("first_run_time", System.currentTimeMillis()).apply();
            return -1L;
        }
        return System.currentTimeMillis() - first;
    }

    public String getLibVersion() {
        return prefs.getString("lib_version", "");
    }

    public void setLibVersion(String version) {
        prefs.edit().putString("lib_version", version).apply();
    }

    public long getLibSize(String libName) {
        return prefs.getLong("lib_size_" + libName, 0L);
    }

    public void setLibSize(String libName, long size) {
        prefs.edit().putLong("lib_size_" + libName, size).apply();
    }

    public String getLibHash(String libName) {
        return prefs.getString("lib_hash_" + libName, "");
    }

    public void setLibHash(String libName, String hash) {
        prefs.edit().putString("lib_hash_" + libName, hash).apply();
    }
}
