/*
 * Owns one shared background HandlerThread with a Handler bound to its looper, and runs AsyncTasks
 * one at a time.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.util;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.cmcm.ad.logging.core.AdLogger;

public class BackgroundExecutor {
    private static HandlerThread backgroundThread = new HandlerThread("BackgroundHandler", 1);
    public static final Handler handler;

    static {
        backgroundThread.start();
        // The thread is started first because getLooper on a HandlerThread needs it running.
        handler = new Handler(getLooper());
    }

    public static <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, args);
        } else {
            task.execute(args);
        }
    }

    public static Looper getLooper() {
        // A dead thread is replaced by a freshly started one, but the static handler stays bound
        // to the looper it received at class load.
        if (!backgroundThread.isAlive()) {
            AdLogger.logWarnTagged("BackgroundHandler", "sLooperThread has died, renew a HandlerThread instance");
            backgroundThread.interrupt();
            backgroundThread = new HandlerThread("BackgroundHandler", 1);
            backgroundThread.start();
        }
        return backgroundThread.getLooper();
    }
}
