/*
 * Runs posted Runnables one at a time, in post order, on a single lazily started HandlerThread
 * named BackgroundThread. postTask and ensureStarted both hold the class lock, so the thread and
 * its Handler are created once and exist before the first post.
 */
package com.cm.content.onews.icon;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class BackgroundThread2 extends HandlerThread {
    private static BackgroundThread2 instance;

    private static Handler handler;

    public BackgroundThread2() {
        super("BackgroundThread", Process.THREAD_PRIORITY_DEFAULT);
    }

    private static synchronized void ensureStarted() {
        if (instance == null) {
            instance = new BackgroundThread2();
            instance.start();
            handler = new Handler(instance.getLooper());
        }
    }

    public static void postTask(Runnable task) {
        synchronized (BackgroundThread2.class) {
            ensureStarted();
            handler.post(task);
        }
    }

}
