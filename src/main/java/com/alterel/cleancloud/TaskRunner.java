/*
 * A lazily created, process-wide singleton that owns one HandlerThread; posted tasks run on that
 * thread after their delay.
 */
package com.alterel.cleancloud;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The clean cloud's timer thread: delayed tasks such as the queries' periodic reports.
 */
public final class TaskRunner {
    private static TaskRunner sInstance;

    private final Handler handler;

    private TaskRunner() {
        HandlerThread thread = new HandlerThread("cleancloud_timer");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Being synchronized ensures that only one instance, and so only one timer thread, is ever
     * created.
     */
    public static synchronized TaskRunner getInstance() {
        if (sInstance == null) {
            sInstance = new TaskRunner();
        }
        return sInstance;
    }

    public boolean postDelayed(Runnable task, long delayMillis) {
        // A negative delay is clamped to 0, and a null task returns false without being posted.
        return task != null && handler.postDelayed(task, Math.max(0L, delayMillis));
    }

    public void removeTask(Runnable task) {
        if (task != null) {
            // This removes only pending posts of this exact Runnable; a task that is already
            // running continues.
            handler.removeCallbacks(task);
        }
    }
}
