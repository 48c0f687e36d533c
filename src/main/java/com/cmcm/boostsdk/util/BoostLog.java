/*
 * Thin wrappers over Log.d under a fixed tag, optionally followed by a caller-supplied tag.
 */
package com.cmcm.boostsdk.util;

import android.util.Log;

public class BoostLog {

    public static void log(String log) {
        Log.d("BoostSDKLog", log);
    }

    public static void logWithTag(String tag, String log) {
        Log.d("BoostSDKLog " + tag, log);
    }

}
