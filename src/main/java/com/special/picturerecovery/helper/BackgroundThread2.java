/*
 * Runs posted Runnables one at a time, in order, on a single HandlerThread at background priority.
 * post starts that thread lazily on first use. The thread and its Handler are shared through
 * static fields and are never stopped here.
 */
package com.special.picturerecovery.helper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class BackgroundThread2 extends HandlerThread {
    private static volatile BackgroundThread2 instance;
    private static Handler handler;

    public BackgroundThread2() {
        super("BackgroundThread", Process.THREAD_PRIORITY_BACKGROUND);
    }

    private static void ensureStarted() {
        if (instance == null) {
            synchronized (BackgroundThread2.class) {
                if (instance == null) {
                    BackgroundThread2 thread = new BackgroundThread2();
                    thread.start();
                    // handler is written before the volatile instance, so any caller that sees
                    // instance as non-null also sees handler set. getLooper waits until the newly
                    // started thread has prepared its Looper.
                    handler = new Handler(thread.getLooper());
                    instance = thread;
                }
            }
        }
    }

    public static void post(Runnable runnable) {
        ensureStarted();
        handler.post(runnable);
    }
}
