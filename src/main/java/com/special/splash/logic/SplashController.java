/*
 * Decides whether a third-party splash may show, using a cloud kill switch and a minimum gap in
 * seconds since the last recorded show. The gap is read from cloud config once and cached in this
 * single holder-created instance. recordSplashShown stamps the current time in SplashPrefs, which
 * the next check compares against.
 */
package com.special.splash.logic;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.splash.prefs.SplashPrefs;

public class SplashController {

    private static class SingletonHolder {
        private static final SplashController INSTANCE = new SplashController();
    }

    /**
     * -1 means not yet read; once loaded, the value is kept for the life of the process.
     */
    private int cachedShowInterval = -1;

    private SplashController() {
    }

    public static SplashController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean shouldShowThirdSplash() {
        boolean hotSwitch = CloudConfig.getBooleanValue(
                1,
                "cm_cn_shadow_splash_3rdAD_switch",
                "hot_switch",
                true);

        if (!hotSwitch) {
            return false;
        }

        boolean shouldShow = true;
        // With no stored time the default is the current time, so the gap is about zero and the
        // result is false until recordSplashShown has stored a time.
        long lastShowTime = SplashPrefs.getInstance().getLastSplashTime();
        if (cachedShowInterval < 0) {
            cachedShowInterval = CloudConfig.getIntValue(
                    1,
                    "cm_cn_shadow_splash_3rdAD_switch",
                    "show_interval",
                    30);
        }
        // Interval is configured in seconds.
        if (System.currentTimeMillis() - lastShowTime > cachedShowInterval * 1000L) {
            shouldShow = true;
        } else {
            shouldShow = false;
        }

        return shouldShow;
    }

    public void recordSplashShown() {
        SplashPrefs.getInstance().setLastSplashTime();
    }
}
