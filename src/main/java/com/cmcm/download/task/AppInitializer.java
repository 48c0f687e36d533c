/*
 * Holds one process-wide Context set through setAppContext; getAppContext returns null until that
 * call has been made.
 */
package com.cmcm.download.task;

import android.content.Context;

public class AppInitializer {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context apc) {
        appContext = apc;
    }

}
