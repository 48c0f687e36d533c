package com.special.accountdetect.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread for the account check's slow work (queries, key injection, blurring).
 */
public class BackgroundHandlerThread {

    private static Handler handler;

    private static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("account-detect");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }
}
