/*
 * Singleton wrapper around the private SharedPreferences file "app_download_trance", opened with
 * the application context. The string getter and setter, contains and remove check
 * AppFlags.isMainProcess: the main process uses the prefs directly, and other processes go through
 * DownloadConfigProvider_cn. That provider's insert and update call back into this class. The
 * boolean, int, long and float accessors always use the local prefs. Every method returns the
 * default, false or nothing when prefs is null or the key is empty.
 */
package com.cmcm.ad.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.special.base.application.BaseApplication;
import com.special.base.process.AppFlags;

public class DownloadPrefs {
    private Context context;
    private SharedPreferences prefs;
    private final String prefsName = "app_download_trance";

    /**
     * Volatile, so the double-checked locking below publishes a fully built instance.
     */
    public static volatile DownloadPrefs instance;

    /**
     * Requires BaseApplication to have its context ready by the first getInstance call.
     */
    private DownloadPrefs() {
        context = BaseApplication.getAppContext();
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static DownloadPrefs getInstance() {
        if (null == instance) {
            synchronized (DownloadPrefs.class) {
                if (null == instance) {
                    instance = new DownloadPrefs();
                }
            }
        }
        return instance;
    }

    public String getString(String key, String def) {
        if (prefs == null || TextUtils.isEmpty(key)) {
            return def;
        }

        // Outside the main process, the read goes through the provider, which may return the
        // default when the call fails.
        if (AppFlags.isMainProcess()) {
            return prefs.getString(key, def);
        }
        return DownloadConfigProvider_cn.queryString(key, def);
    }

    public void putString(String key, String value) {
        // A null value is ignored rather than stored, so putString can never clear a key.
        if (prefs == null || TextUtils.isEmpty(key) || value == null) {
            return;
        }

        if (AppFlags.isMainProcess()) {
            // commit writes synchronously, and its boolean result is dropped here.
            prefs.edit().putString(key, value).commit();
        } else {
            DownloadConfigProvider_cn.updateString(key, value);
        }
    }

    public boolean getBoolean(String key, boolean bvalue) {
        if (prefs == null || TextUtils.isEmpty(key)) {
            return bvalue;
        }
        // Reads the local prefs even outside the main process, unlike getString.
        return prefs.getBoolean(key, bvalue);
    }

    public boolean putBoolean(String key, Boolean value) {
        if (prefs == null || TextUtils.isEmpty(key)) {
            return false;
        }

       // The Boolean is unboxed by putBoolean, so a null value cannot be stored.
       return prefs.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int value) {
        if (prefs == null || TextUtils.isEmpty(key)) {
            return value;
        }
        return prefs.getInt(key, value);
    }

    public boolean putInt(String key, int value) {
        if (prefs == null || TextUtils.isEmpty(key)) {
            return false;
        }

      return prefs.edit().putInt(key, value).commit();
    }

    public Float getFloat(String key, Float value) {
        if (prefs == null || TextUtils.isEmpty(key)) {
            return value;
        }
        // The default is unboxed, so it must be non-null once the key passes the checks.
        return prefs.getFloat(key, value.floatValue());
    }

    public boolean putFloat(String key, Float value) {
        if (prefs == null || TextUtils.isEmpty(key)) {
            return false;
        }

        return prefs.edit().putFloat(key, value.floatValue()).commit();
    }

    public long getLong(String key, long value) {
        if (prefs == null || TextUtils.isEmpty(key)) {
            return value;
        }
        return prefs.getLong(key, value);
    }

    public boolean putLong(String key, long value) {
        if (prefs == null || TextUtils.isEmpty(key)) {
            return false;
        }

      return prefs.edit().putLong(key, value).commit();
    }

    public boolean contains(String key, boolean value) {
        if (prefs == null || TextUtils.isEmpty(key)) {
            // Returns false on an empty key, not the caller's value.
            return false;
        }

        if (AppFlags.isMainProcess()) {
            return prefs.contains(key);
        } else {
            // The value is passed along as the fallback for a failed provider call.
            return DownloadConfigProvider_cn.queryContains(key, value);
        }
    }

    public boolean remove(String key) {
        if (prefs == null || TextUtils.isEmpty(key)) {
            return false;
        }

        if (AppFlags.isMainProcess()) {
            SharedPreferences.Editor editor = prefs.edit();
            return editor.remove(key).commit();
        } else {
            // Passes false as the fallback, so a failed remote call reads as "not removed".
            return DownloadConfigProvider_cn.removeKey(key, false);
        }
    }
}
