/*
 * Posts runnables onto the main thread through a single Handler bound to the main Looper. The
 * handler is created lazily under a lock on first use, so postToMainThread can be called from any
 * thread.
 */
package com.special.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

public class MainThreadUtils {

    private static final Object LOCK = new Object();

    private static boolean     throwOnMissingHandler = false;

    /**
     * The main handler.
     */
    private static Handler     mainHandler           = null;

    private static ExecutorService   executor              = null;

    private static Handler getMainHandler() {
        synchronized (LOCK) {
            if (mainHandler == null) {
                // When throwOnMissingHandler is true, the first call throws instead of creating
                // the handler.
                if (throwOnMissingHandler) {
                    throw new RuntimeException("Did not yet override the UI thread");
                }
                mainHandler = new Handler(Looper.getMainLooper());
            }

            return mainHandler;
        }
    }

    /**
     * Execute a task on the main thread.
     *
     * @param runnable
     *            The content to run.
     */
    public static void postToMainThread(Runnable runnable) {
        getMainHandler().post(runnable);
    }
}
