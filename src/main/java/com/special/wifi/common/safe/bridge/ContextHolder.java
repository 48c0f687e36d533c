/*
 * Caches the application context on first use; if none is available yet it returns null and tries
 * again on the next call.
 */
package com.special.wifi.common.safe.bridge;

import android.content.Context;

import com.special.base.application.BaseApplication;

public class ContextHolder {
    private static Context context = null;
    public static Context getContext() {
        if (context == null) {
            context = BaseApplication.getAppContext();
        }
        return context;
    }


}
