/*
 * Lazily started single-thread Handler queue on a HandlerThread named "DBBackgroundThread" at
 * default priority. It is kept apart from the background-priority queue, so its work runs in its
 * own order.
 */
package com.special.news.channel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class DbBackgroundThread extends HandlerThread {

    private static DbBackgroundThread instance;
    private static Handler handler;

    public DbBackgroundThread() {
        super("DBBackgroundThread", Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * This method has no lock of its own. Its only caller is post, which holds the class lock, so
     * only one thread can ever be created.
     */
    private static void ensureStarted() {
        if (instance == null) {
            instance = new DbBackgroundThread();
            instance.start();
            handler = new Handler(instance.getLooper());
        }
    }

    public static void post(Runnable runnable) {
        synchronized (DbBackgroundThread.class) {
            ensureStarted();
            handler.post(runnable);
        }
    }
}
