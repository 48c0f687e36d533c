package com.special.accountdetect.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the periodic check of the monitored accounts: once a day, DetectAlarmReceiver
 * re-asks the server about each of them. Scheduling again replaces the earlier alarm.
 */
public class AlarmScheduler {

    static final long INTERVAL = AlarmManager.INTERVAL_DAY;

    private final Context context;

    private AlarmScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AlarmScheduler getInstance(Context context) {
        return new AlarmScheduler(context);
    }

    public void scheduleAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(context, DetectAlarmReceiver.class);
        intent.setAction(DetectAlarmReceiver.ACTION_CHECK);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + INTERVAL,
                INTERVAL, operation);
    }
}
