/*
 * An MMKV-backed preferences singleton that keeps two longs, the last clean time and the last
 * clean size. They are stored under fixed keys, and each reads as 0 until it has been set.
 */
package com.ex.boost.settings;

import com.special.common.prefs.MmkvPrefsBase;

public class BoostSettings extends MmkvPrefsBase {

    private static volatile BoostSettings instance;

    public BoostSettings() {
        super();
    }

    /**
     * Double-checked locking on a volatile field means that threads calling this method share one
     * lazily built instance.
     */
    public static BoostSettings getInstance() {
        if (instance == null) {
            synchronized (BoostSettings.class) {
                if (instance == null) {
                    instance = new BoostSettings();
                }
            }
        }
        return instance;
    }

    public void setCleanTime(long time) {
    putLong("boost_clean_time", time);
}

    public long getCleanTime() {
        return getLong("boost_clean_time", 0L);
    }

    public void setCleanSize(long size) {
    putLong("boost_clean_size", size);
}

    public long getCleanSize() {
        return getLong("boost_clean_size", 0L);
    }
}
