/*
 * Lazily starts one shared background HandlerThread and returns a Handler on its looper, so
 * callers can post work off the main thread; creation and the handler read both hold the class
 * lock.
 */
package com.special.base.receiver;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundThread2 extends HandlerThread {
    private static Handler handler = null;
    private static BackgroundThread2 instance = null;

    public BackgroundThread2() {
        super("BackgroundThread", 0);
    }

    private static synchronized void ensureStarted() {
        if (instance == null) {
            instance = new BackgroundThread2();
            instance.start();
            // getLooper waits until the started thread has its looper ready, so start() must come
            // first.
            handler = new Handler(instance.getLooper());
        }
    }

    public static Handler getHandler() {
        Handler hlr;
        synchronized (BackgroundThread2.class) {
            ensureStarted();
            hlr = handler;
        }
        return hlr;
    }
}
