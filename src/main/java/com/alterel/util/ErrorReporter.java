package com.alterel.util;

import android.util.Log;

/**
 * Where caught errors that the code goes on past are sent: they are written to the log.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void report(Throwable e) {
        if (e != null) {
            Log.w(TAG, Log.getStackTraceString(e));
        }
    }
}
