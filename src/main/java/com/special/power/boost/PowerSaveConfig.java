/*
 * Singleton preferences for power saving, backed by the key-value storage of its base class. The
 * instance is created when Holder is first touched, which is on the first getInstance call.
 */
package com.special.power.boost;

import com.special.common.prefs.AppPrefs;
import com.special.common.prefs.MmkvPrefsBase;

public class PowerSaveConfig extends MmkvPrefsBase {

    private static class Holder {
        private static final PowerSaveConfig INSTANCE = new PowerSaveConfig();
    }

    public void setLastOptimizeTime(long time) {
        putLong("power_save_last_optimize_time", time);
    }

    public long getLastOptimizeTime() {
        // Returns 0 when no optimization time has been stored.
        return getLong("power_save_last_optimize_time", 0L);
    }

    public int getCommonFlag() {
        // Returns the current battery percentage kept in AppPrefs rather than a value stored under
        // this class's keys.
        return AppPrefs.getInstance().getCurrentBatteryPercentage();
    }

    public int getLastSize() {
        // A result of -1 means no size has been stored.
        return getInt("power_save_last_size_key", -1);
    }

    public static PowerSaveConfig getInstance() {
        return Holder.INSTANCE;
    }

    private PowerSaveConfig() {
    }
}
