package com.special.accountdetect;

import com.special.accountdetect.schedule.AlarmScheduler;
import com.special.base.application.BaseApplication;
import com.special.base.process.AppFlags;

/**
 * Schedules the periodic account check when the app flag allows it.
 */
public class DetectBootstrap {

    /**
     * Uses the application context, so scheduling does not depend on an activity. Nothing is
     * scheduled while the flag is off.
     */
    public static void start() {
        if (AppFlags.isEnabled()) {
            AlarmScheduler.getInstance(BaseApplication.getAppContext()).scheduleAlarm();
        }
    }
}
