/*
 * Two checks that ask system services through a context: connectivity for an active connected
 * network, and audio for music playback. Each answers false on a null context, a missing service
 * or any exception.
 */
package com.alterel.utilext;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * Whether a network connection is up; false when it cannot be told.
     */
    public static boolean IsNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null manager and no active network both read as no connection.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether some app is playing music right now.
     */
    public static boolean isMusicActive(Context context) {
        if (context == null) {
            return false;
        }
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // A null audio manager reads as no music playing.
            return am != null && am.isMusicActive();
        } catch (Exception e) {
            return false;
        }
    }
}
