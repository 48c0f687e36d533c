/*
 * Saves the splash show count in the shared store under a fixed key, overwriting the earlier
 * value.
 */
package com.cmcm.ad.data.config.prefs;

public class SplashShowCounter {

    public static void saveShowTimes(int showTimes) {
        PrefsStore prefState = PrefsStore.getInstance();
        prefState.putInt("splash_ad_show_times", showTimes);
    }
}
