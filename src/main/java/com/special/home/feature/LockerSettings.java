/*
 * Writes red-dot flags for the locker's cooler, speed and clean buttons and a junk-clean flag for
 * the main header. It also reads a stored junk-size timestamp, which is 0 when absent. All of this
 * goes through the inherited key-value methods on one shared instance.
 */
package com.special.home.feature;

import com.special.common.prefs.MmkvPrefsBase;

/**
 * 锁屏按钮红点及首页头部垃圾清理相关配置
 */
public class LockerSettings extends MmkvPrefsBase {
    /**
     * The JVM creates the instance when Holder is first initialized, which happens on the first
     * call here.
     */
    public static LockerSettings getInstance() {
        return LockerSettings.Holder.instance;
    }

    public void setCoolerButtonRed(boolean value) {
        this.putBoolean("is_host_locker_button_cooler_red", value);
    }

    public void setSpeedButtonRed(boolean value) {
        this.putBoolean("is_host_locker_button_speed_red", value);
    }

    public void setJunkCleanFlagForNewMainHeader(boolean value) {
        this.putBoolean("junk_clean_flag_for_new_main_header", value);
    }

    public void setCleanButtonRed(boolean value) {
        this.putBoolean("is_host_locker_button_clean_red", value);
    }

    public long getJunkSizeForNewMainHeaderTime() {
        return this.getLong("junk_size_for_new_main_header_time", 0L);
    }

    private static class Holder {
        private static final LockerSettings instance = new LockerSettings();

        private Holder() {
        }
    }
}
