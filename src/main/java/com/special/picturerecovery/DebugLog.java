/*
 * Forwards a tag and message to Android's logcat at debug priority.
 */
package com.special.picturerecovery;

import android.util.Log;

public class DebugLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

}
