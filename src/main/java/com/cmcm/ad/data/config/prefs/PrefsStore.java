/*
 * Lazily created singleton around one private SharedPreferences file of the ad SDK, used to store
 * integer values.
 */
package com.cmcm.ad.data.config.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkManager;

public class PrefsStore {

    private final String prefsName = "adsdk_sharepreference";

    private SharedPreferences prefs;
    public static volatile PrefsStore instance;

    /**
     * AdSdkManager's context must be available the first time getInstance runs.
     */
    private PrefsStore() {
        prefs = AdSdkManager.getInstance().getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance() {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }

    /**
     * Ignores null or empty keys; apply updates memory at once and writes to disk in the
     * background, so the caller is not blocked.
     */
    public void putInt(String key, int val) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        prefs.edit().putInt(key, val).apply();
    }

}
