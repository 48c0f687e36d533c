/*
 * Lazily created singleton that configures SdkSettings for a position and stops it again. preload
 * does its setup only when the app flags mark a debug, test or beta build; in any other build it
 * does nothing. refresh logs the position and stops SdkSettings, but only while the network is
 * available. Neither method touches instance state, so the singleton only fixes a single access
 * point.
 */
package com.cmcm.ad.data.impl;

import com.cmcm.ad.ErrorCodes;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.SdkSettings;
import com.cmcm.ad.data.util.NetworkUtils;
import com.cmcm.ad.util.FeatureSwitch;
import com.special.base.application.BaseApplication;
import com.special.base.process.AppFlags;
import com.special.common.break_animation.ActivityLauncher;

public class AdPreloadManager {
    private AdPreloadManager() {
    }

    public static AdPreloadManager getInstance() {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the inner check stops two threads that both saw null from creating two
        // instances.
        if (instance == null) {
            synchronized (AdPreloadManager.class) {
                if (instance == null) {
                    instance = new AdPreloadManager();
                }
            }
        }

        return instance;
    }

    /**
     * volatile makes a fully constructed instance visible to threads that read it without the
     * lock.
     */
    private static volatile AdPreloadManager instance;

    public void preload(String posId) {
        // Debug mode is enabled only when FeatureSwitch is also on; otherwise setup runs without
        // it.
        if (AppFlags.isDebug() || AppFlags.isTest() || AppFlags.isBeta()) {
            SdkSettings.start();
            if (FeatureSwitch.isEnabled()) {
                SdkSettings.enableDebug();
            }
            SdkSettings.startConfigMonitor(6 * 60 * 60 * 1000, BaseApplication.getAppContext());
            // The numeric code and the channel are turned into strings by concatenating them with
            // "".
            SdkSettings.init(BaseApplication.getAppContext(), ErrorCodes.KeywordCodes.sdkCode + "", ActivityLauncher.getChannel() + "", false);
            SdkSettings.setMaxCacheSize(1000);
            SdkSettings.log(posId, false);
        }
    }

    public void refresh(String posId) {
        // Offline, refresh returns without logging or stopping.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getAppContext())) {
            return;
        }

        SdkSettings.log(posId, false);
        SdkSettings.stop();
    }
}
