/*
 * Same lazily started single-thread queue as BackgroundThread2, but on its own thread named
 * ReportThread, so tasks here never queue behind tasks posted there. postTaskDelayed adds a delay
 * before the Runnable runs.
 */
package com.cm.content.onews.icon;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class ReportThread extends HandlerThread {
    private static ReportThread instance;
    private static Handler handler;

    public ReportThread() {
        super("ReportThread", Process.THREAD_PRIORITY_DEFAULT);
    }

    private static synchronized void ensureStarted() {
        if (instance == null) {
            instance = new ReportThread();
            instance.start();
            handler = new Handler(instance.getLooper());
        }
    }

    public static void postTask(Runnable r) {
        synchronized (ReportThread.class) {
            ensureStarted();
            handler.post(r);
        }
    }

    /**
     * The delay is given in milliseconds, counted from the moment of posting.
     */
    public static void postTaskDelayed(Runnable r, long delayMillis) {
        synchronized (ReportThread.class) {
            ensureStarted();
            handler.postDelayed(r, delayMillis);
        }
    }
}
