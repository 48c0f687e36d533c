/*
 * Logs the message at error level under a fixed tag, only when the object is null.
 */
package com.special.wifi.common.process;

import android.util.Log;

public final class LogUtil {
    private final static String TAG = "com.special.wifi.common.do.do.do.new";

    public static void logNullError(Object o, String info) {
        if (o == null) {
            Log.e(TAG, info);
        }
    }
}
