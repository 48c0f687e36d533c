package com.special.accountdetect.schedule;

import android.content.Context;
import android.content.SharedPreferences;

import com.special.base.application.BaseApplication;

/**
 * When the monitored accounts were last checked, and how many checks have run.
 */
public class DetectPrefs {

    private static final String PREFS = "account_detect_schedule";
    private static final String KEY_LAST_TIME = "last_time";
    private static final String KEY_RUN_COUNT = "run_count";

    private final SharedPreferences prefs;

    private DetectPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static DetectPrefs getInstance() {
        return new DetectPrefs(BaseApplication.getAppContext());
    }

    /** A completed check: counted, and its time kept. */
    public void recordRun() {
        prefs.edit().putInt(KEY_RUN_COUNT, getRunCount() + 1).apply();
        saveLastTime();
    }

    public void saveLastTime() {
        prefs.edit().putLong(KEY_LAST_TIME, System.currentTimeMillis()).apply();
    }

    /** 0 before any check. */
    public long getLastTime() {
        return prefs.getLong(KEY_LAST_TIME, 0);
    }

    public int getRunCount() {
        return prefs.getInt(KEY_RUN_COUNT, 0);
    }
}
