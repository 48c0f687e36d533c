/*
 * Handles the daily alarm broadcast by moving the work to the shared background thread, refreshing
 * each monitored account's stored answer, then recording the run in DetectPrefs. goAsync keeps the
 * broadcast alive until the background task calls finish, and the finally block makes sure finish
 * is called even if the check throws.
 */
package com.special.accountdetect.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.special.accountdetect.util.BackgroundHandlerThread;
import com.special.accountdetect.util.PwnApi;
import com.special.accountdetect.util.PwnCache;
import com.special.accountdetect.util.SearchModel;

import java.util.List;

/**
 * The periodic check (AlarmScheduler): asks the server again about every monitored account and
 * keeps the answers, which the history then shows; a run is recorded when every answer came.
 */
public class DetectAlarmReceiver extends BroadcastReceiver {

    /**
     * Must match the action AlarmScheduler sets on its intent; onReceive itself does not look at
     * the action.
     */
    public static final String ACTION_CHECK = "com.special.accountdetect.action.CHECK";

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        final PendingResult pending = goAsync();
        BackgroundHandlerThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    checkAll(appContext);
                } finally {
                    pending.finish();
                }
            }
        });
    }

    static void checkAll(Context context) {
        List<SearchModel> models = PwnCache.getInstance(context).loadSearchModels();
        // An empty list leaves this true, so a run with no monitored accounts is still counted.
        boolean complete = true;
        for (SearchModel model : models) {
            try {
                // With cache true, each answer becomes the account's last result, and any handled
                // marks are kept.
                PwnApi.refresh(context, model.key, true);
            } catch (Exception e) {
                // Each account's failure is caught on its own, so one failed query does not stop
                // the rest; it only keeps the run from being counted.
                complete = false;
            }
        }
        if (complete) {
            DetectPrefs.getInstance().recordRun();
        } else {
            // An incomplete run still moves the last-check time but leaves the run count as it
            // was.
            DetectPrefs.getInstance().saveLastTime();
        }
    }
}
