/*
 * Runs posted Runnables one at a time on a single background-priority HandlerThread. The thread is
 * created and started on the first post, and nothing in this class ever quits it.
 */
package com.special.news.channel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class BackgroundThread2 extends HandlerThread {

    private static BackgroundThread2 instance;
    private static Handler handler;

    public BackgroundThread2() {
        super("BackgroundThread", Process.THREAD_PRIORITY_BACKGROUND);
    }

    private static synchronized void ensureStarted() {
        if (instance == null) {
            instance = new BackgroundThread2();
            instance.start();
            // getLooper blocks until the started thread has prepared its looper, so the handler is
            // bound to that thread.
            handler = new Handler(instance.getLooper());
        }
    }

    public static void post(Runnable runnable) {
        // Holding the class lock across both steps keeps creation and the handler read together,
        // so a post never sees a null handler.
        synchronized (BackgroundThread2.class) {
            ensureStarted();
            handler.post(runnable);
        }
    }

}
