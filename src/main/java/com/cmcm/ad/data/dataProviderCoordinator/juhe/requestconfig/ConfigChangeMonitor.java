/*
 * Runs AdRequestConfig.refresh at a fixed interval, using one Runnable posted on a main-looper
 * Handler. Each run first checks the monitoring flag under the monitor lock and posts itself
 * again. It then does the blocking refresh on a new thread so the main thread never waits on the
 * network. startMonitoring cancels any pending run before setting the flag and interval, so
 * repeated calls never stack schedules.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Refreshes the ad-source configuration from the server at a fixed interval.
 */
public class ConfigChangeMonitor {
    private static volatile ConfigChangeMonitor instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long intervalMillis;
    private boolean monitoring;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            synchronized (ConfigChangeMonitor.this) {
                if (!monitoring) {
                    return;
                }
                // Rescheduled before the refresh starts, so the interval is counted from this
                // run's start, not from the refresh's end.
                handler.postDelayed(this, intervalMillis);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AdRequestConfig.getInstance().refresh();
                }
            }, "ad-config-refresh").start();
        }
    };

    private ConfigChangeMonitor(Context context) {
    }

    public static ConfigChangeMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigChangeMonitor.class) {
                if (instance == null) {
                    instance = new ConfigChangeMonitor(context);
                }
            }
        }
        return instance;
    }

    /** A later call replaces the interval; an interval of 0 or less stops the refreshes. */
    public synchronized void startMonitoring(long millis) {
        // Example: startMonitoring(60000) then startMonitoring(0) removes the pending run and
        // clears monitoring, so a run already dequeued also stops rescheduling.
        handler.removeCallbacks(refreshTask);
        monitoring = millis > 0;
        if (!monitoring) {
            return;
        }
        intervalMillis = millis;
        handler.postDelayed(refreshTask, millis);
    }
}
