package com.sdk.plus.log;

import android.util.Log;

/**
 * Stand-in for the push vendor's "plus" SDK log (com.sdk.plus, not served): the member the app's
 * OAID code calls.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
