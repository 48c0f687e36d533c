/*
 * Runs work on the Android main thread through one shared Handler bound to the main looper,
 * created on first use. runOnUiThread runs the task inline when already on that thread and posts
 * it otherwise. post2 and postDelayed2 always enqueue, even when called from the main thread.
 */
package com.cmcm.ad.data.dataProviderCoordinator.util;

import android.os.Handler;
import android.os.Looper;

public class UiThread2 {
    private static final Object lock = new Object();
    private static boolean overridden = false;
    private static Handler mainHandler = null;

    // Lazily creates the main-looper handler with double-checked locking
    private static Handler getMainHandler() {
        // Reads the field into a local first, so the lock is taken only while the handler is still
        // unset.
        Handler handler = mainHandler;
        if (handler != null) {
            return handler;
        }
        synchronized (lock) {
            if (null == mainHandler) {
                if (overridden) {
                    throw new RuntimeException("Did not yet override the UI thread");
                }
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            // Running inline means the runnable finishes before this call returns.
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void post2(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public static void postDelayed2(Runnable runnable, long delay) {
        getMainHandler().postDelayed(runnable, delay);
    }

    public static boolean isMainThread() {
        return getMainHandler().getLooper() == Looper.myLooper();
    }
}
