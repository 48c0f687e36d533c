/*
 * Persists scan and clean timestamps, plus arbitrary int and long values, in one private
 * SharedPreferences file reached through a lazily created singleton. init must be called with a
 * non-null Context before anything is stored; until then every getter returns its default and
 * every put returns false. Writes are handed to EditorUtils.apply, so a true result only means
 * storage was available, not that the value has been written to disk.
 */
package com.cmcm.boostsdk.scan;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.boostsdk.scan.util.EditorUtils;

public class BoostPreferences {

    private SharedPreferences prefs;
    private String prefName = "boost_sdk_pref_config";

    private BoostPreferences() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches Holder, which is
     * thread-safe without explicit locking.
     */
    private static class Holder {
        private static final BoostPreferences INSTANCE = new BoostPreferences();

    }

    public static BoostPreferences getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A null context leaves prefs as it was, so an earlier successful init stays in effect;
     * repeated calls just reopen the same named file.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        this.prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }


    public long getLong(String key, long defValue) {
        if (prefs != null) {
            return prefs.getLong(key, defValue);
        } else {
            return defValue;
        }
    }

    /**
     * Returns true as soon as the edit is passed to EditorUtils.apply, and false only when init
     * has not set prefs.
     */
    public boolean putLong(String key, long value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            EditorUtils.apply(editor);
        } else {
            return false;
        }
        return true;
    }

    public int getInt(String key, int defValue) {
        if (prefs != null) {
            return prefs.getInt(key, defValue);
        } else {
            return defValue;
        }
    }

    public boolean putInt(String key, int value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            EditorUtils.apply(editor);
        } else {
            return false;
        }
        return true;
    }

    // 上次清理完成时间
    public void setLastCleanTime(long time) {
        // The putLong result is dropped, so a call before init is silently lost and
        // getLastCleanTime then keeps returning its default of 0.
        putLong("boost_last_clean_time", time);
    }

    public long getLastCleanTime() {
        return getLong("boost_last_clean_time", 0);
    }

    // 上次扫描完成时间
    public void setLastScanTime(long time) {
        putLong("boost_last_scan_time", time);
    }

    public long getLastScanTime() {
        return getLong("boost_last_scan_time", 0);
    }

    // 记录power上一次扫描完成时间
    public void setPowerLastScanTime(long lastTime) {
        putLong("power_last_scan_time", lastTime);
    }

    public long getPowerLastScanTime() {
        return getLong("power_last_scan_time", 0);
    }

    // 记录power上一次清理完成时间
    public void setPowerLastCleanTime(long lastTime) {
        putLong("power_last_clean_time", lastTime);
    }

    public long getPowerLastCleanTime() {
        return getLong("power_last_clean_time", 0);
    }
}
