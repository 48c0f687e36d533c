/*
 * Lazily created single instance over the MMKV-backed preference base, holding splash state under
 * fixed keys: EULA consent, splash enable flags, the last splash timestamp and the third-party
 * splash show count. Each method reads or writes one key through the base class getters and
 * putters. SplashAdConfig reads the count to pick a platform, and SplashController reads and sets
 * the timestamp.
 */
package com.special.splash.prefs;

import com.special.common.prefs.MmkvPrefsBase;
import com.special.utils.LazyValue;

public class SplashPrefs extends MmkvPrefsBase {

    private static final LazyValue<SplashPrefs> INSTANCE = new LazyValue<SplashPrefs>() {
        @Override
        protected SplashPrefs create() {
            return new SplashPrefs();
        }
    };

    private SplashPrefs() {
        super();
    }

    public static SplashPrefs getInstance() {
        return INSTANCE.get();
    }

    public boolean isUserAllowEula() {
        return getBoolean("cm_user_has_allow_eula", false);
    }

    public void setUserAllowEula(boolean allow) {
        putBoolean("cm_user_has_allow_eula", allow);
    }

    public boolean isStartPageSplashEnabled() {
        // Defaults to true, so the start page splash stays on until disableStartPageSplash writes
        // false.
        return getBoolean("cm_start_page_show_splash_def_flag", true);
    }

    public void disableLiteSplash() {
        putBoolean("cm_lite_show_splash_def_flag", false);
    }

    public void disableStartPageSplash() {
        putBoolean("cm_start_page_show_splash_def_flag", false);
    }

    public long getLastSplashTime() {
        // The default is taken at call time, so a missing key reads as the current moment.
        return getLong("KEY_LAST_SPLASH_TIME", System.currentTimeMillis());
    }

    public void setLastSplashTime() {
        putLong("KEY_LAST_SPLASH_TIME", System.currentTimeMillis());
    }

    public int getThirdSplashAdCount() {
        return getInt("show_third_splash_ad_count", 0);
    }

    public void incrementThirdSplashAdCount() {
        // Reads the count and writes it back one higher; it starts from 0 when no count is stored.
        putInt("show_third_splash_ad_count", getThirdSplashAdCount() + 1);
    }
}
