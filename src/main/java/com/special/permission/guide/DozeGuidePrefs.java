/*
 * Stores the doze guide's counters and timestamps under fixed keys, through the int and long
 * getters and putters of MmkvPrefsBase. One shared instance serves every caller. Counters read 0
 * and times read 0L until something is stored.
 */
package com.special.permission.guide;

import com.special.common.prefs.MmkvPrefsBase;

/**
 * Counters and times of the doze (battery optimisation) guide on the home screen.
 */
public class DozeGuidePrefs extends MmkvPrefsBase {

    /**
     * These strings are the names the values are saved under; renaming one loses whatever was
     * stored under the old name.
     */
    private static final String KEY_SHOW_TIMES = "doze_guide_show_times";
    private static final String KEY_CLOSE_TIMES = "doze_guide_close_times";
    private static final String KEY_LAST_OPEN_TIME = "doze_guide_last_open_time";
    private static final String KEY_CLOUD_TIMESTAMP = "doze_guide_cloud_timestamp";
    private static final String KEY_MAINPAGE_SHOW_TIMES = "doze_guide_mainpage_show_times";
    private static final String KEY_MAINPAGE_LAST_OPEN_TIME = "doze_guide_mainpage_last_open_time";

    private static final DozeGuidePrefs INSTANCE = new DozeGuidePrefs();

    private DozeGuidePrefs() {
    }

    public static DozeGuidePrefs getInstance() {
        return INSTANCE;
    }

    public int getShowTimes() {
        return getInt(KEY_SHOW_TIMES, 0);
    }

    public void setShowTimes(int times) {
        putInt(KEY_SHOW_TIMES, times);
    }

    /**
     * Reads the stored count and writes it back one higher, so 2 becomes 3 and an unset count
     * becomes 1.
     */
    public void incrementShowTimes() {
        setShowTimes(getShowTimes() + 1);
    }

    /**
     * The close count has no getter here; like the show count, it starts from 0.
     */
    public void incrementCloseTimes() {
        putInt(KEY_CLOSE_TIMES, getInt(KEY_CLOSE_TIMES, 0) + 1);
    }

    /**
     * Kept apart from the general show count, so each counter grows on its own.
     */
    public void incrementMainpageShowTimes() {
        putInt(KEY_MAINPAGE_SHOW_TIMES, getInt(KEY_MAINPAGE_SHOW_TIMES, 0) + 1);
    }

    public long getLastOpenTime() {
        return getLong(KEY_LAST_OPEN_TIME, 0L);
    }

    public void setLastOpenTime(long time) {
        putLong(KEY_LAST_OPEN_TIME, time);
    }

    public void setMainpageLastOpenTime(long time) {
        putLong(KEY_MAINPAGE_LAST_OPEN_TIME, time);
    }

    /**
     * The time doze_pop_new_hour counts from; 0 while none is stored.
     */
    public long getCloudTimestamp() {
        return getLong(KEY_CLOUD_TIMESTAMP, 0L);
    }
}
