/*
 * Runs posted Runnables on one lazily started, background-priority HandlerThread; the first post
 * starts it, and every post queues work on a Handler bound to its Looper.
 */
package com.cmcm.boostsdk.core.util.thread;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundThread2 extends HandlerThread {
    private static BackgroundThread2 sInstance;
    private static Handler sHandler;

    public BackgroundThread2() {
        super("BackgroundThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
    }

    private static synchronized void ensureStarted() {
        if (sInstance == null) {
            sInstance = new BackgroundThread2();
            sInstance.start();
            // getLooper waits until the started thread has prepared its looper.
            sHandler = new Handler(sInstance.getLooper());
        }
    }

    public static void post(Runnable runAction) {
        synchronized (BackgroundThread2.class) {
            ensureStarted();
            sHandler.post(runAction);
        }
    }
}
