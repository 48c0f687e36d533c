/*
 * Decides whether three ad categories may show. Each public check passes at once when its
 * FeatureFlags bit is clear; otherwise it falls back to checkOemGate, which reads the
 * cm_app_distribution cloud module for a per-category switch and a shared day count. That day
 * count is measured from SessionStamp's token time. When the days have elapsed, the switch is on
 * and the city check passes, a sticky AppPrefs flag is set, and every later call for any category
 * returns true without reading the cloud. The city check compares the app version with a cloud
 * threshold and uses a delay deadline that is persisted on first use.
 */
package com.special.device;

import android.os.SystemClock;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.common.break_animation.SessionStamp;
import com.special.common.outScence.OutSceneHelper;
import com.special.common.prefs.AppPrefs;
import com.special.common.version.AppStorage;
import com.special.utils.Logger;

public class OemAdGate {
    private static final String OEM_GATE_MODULE_NAME = "cm_app_distribution";

    public static boolean shouldShowNewsAd() {
        return FeatureFlags.isFlag37Clear() || checkOemGate("cm_app_distribution_newsad");
    }

    public static boolean shouldShowGameAd() {
        return FeatureFlags.isFlag25Clear() || checkOemGate("cm_app_distribution_game_baoqu");
    }

    public static boolean shouldShowAd() {
        return FeatureFlags.isFlag28Clear() || checkOemGate("cm_app_distribution_ad");
    }

    private static boolean checkOemGate(String pre) {

        AppPrefs appPrefs = AppPrefs.getInstance();

        // The flag is shared by all three categories, so passing for one category opens the others
        // too.
        if (appPrefs.isOemCloudSwitchAlreadyOpen()) {

            Logger.errorWithTag("OEM_GATE", "OEM 已通过，可以展示广告 --------------");
            return true;
        }

        // A missing switch defaults to true, while a missing day count defaults to -1, which
        // blocks below.
        boolean oemCloudSwitch = getCloudBoolean(pre, true);

        Logger.errorWithTag("OEM_GATE", "OEM云控 开关:" + oemCloudSwitch);

        long oemCloudActiveDay = getCloudInt("cm_app_distribution_days", -1);

        Logger.errorWithTag("OEM_GATE", "OEM云控 时间:" + oemCloudActiveDay);

        if (oemCloudActiveDay == -1) {
            Logger.errorWithTag("OEM_GATE", "OEM 没有拉倒云控，不展示广告 --------------");
            return false;
        }

        // This converts days to milliseconds. For example, 3 days gives 3 × 86,400,000 =
        // 259,200,000 ms, computed in long because oemCloudActiveDay is a long.
        long oemCloudActiveTime = oemCloudActiveDay * 24 * 60 * 60 * 1000L;

        long installTime = SessionStamp.getTokenTime();

        long currentTime = System.currentTimeMillis();

        if (oemCloudSwitch) {

            // With a day count of 0 this holds as soon as the token time is not in the future.
            if (currentTime - installTime >= oemCloudActiveTime) {

                if (checkOutOfCityGate()) {
                    Logger.errorWithTag("OEM_GATE", "OEM云控 已打开，activeTime已超过，但是城市被勾选，不展示广告 ------------");
                    return false;
                }

                Logger.errorWithTag("OEM_GATE", "设置OEM已通过，可以展示广告 -----------");
                appPrefs.setOemCloudSwitchAlreadyOpen(true);
                return true;
            }
        }

        // Failing any step leaves the sticky flag unset, so the whole gate is checked again on the
        // next call.
        return false;
    }

    /**
     * 城市云控
     *
     * @return true:过滤城市，不展示; false：城市通过，可以展示广告
     */
    private static boolean checkOutOfCityGate() {

        if (OutSceneHelper.isOutCitySwitch()) {
            Logger.errorWithTag("OEM_GATE", "北京之外展示广告");
            return false;
        } else {
            // A new version on a new install blocks outright. Every other blocking case lasts only
            // until the delay deadline. The deadline is computed and stored only when a branch
            // that uses it is reached.
            if (isVersionAtLeastNew() && isNewInstall()) { //新用户新安装的判断
                Logger.errorWithTag("OEM_GATE", "北京的用户已安装APP版本大于等于news_version且新装的，不展示广告");
                return true; // 返回true 表示不展示
            } else if (isVersionAtLeastNew() && !isNewInstall() && SystemClock.elapsedRealtime() < getDelayDeadline()) {
                Logger.errorWithTag("OEM_GATE", "北京的用户已安装APP版本大于等于news_version且不是新装的，delay_time时间内，不展示广告");
                return true;
            } else if (!isVersionAtLeastNew() && SystemClock.elapsedRealtime() < getDelayDeadline()) {
                Logger.errorWithTag("OEM_GATE", "北京的用户已安装APP版本小于news_version，delay_time时间内，不展示广告");
                return true;
            }
        }
        Logger.errorWithTag("OEM_GATE", "城市云控，以及延迟时间通过，可以展示广告");
        return false;
    }

    private static boolean isNewInstall() {
        return SessionStamp.isIdle();
    }

    private static boolean isVersionAtLeastNew() {
        // With no cloud value the threshold is 99999999, so any version code below that counts as
        // older.
        int newVercode = CloudConfig.getIntValue(1, "cm_out_city_oem", "new_vercode", 99999999);
        return AppStorage.getVersionCode() >= newVercode;
    }

    private static int getDelayMinutes() {
        // The default is 12 × 60 = 720 minutes.
        return CloudConfig.getIntValue(1, "cm_out_city_oem", "delay_time", 12 * 60);
    }

    private static long getDelayDeadline() {

        AppPrefs appPrefs = AppPrefs.getInstance();
        // A stored 0 means no deadline has been saved yet. Once a deadline is stored, it is never
        // recomputed here.
        long delayDeadLine = appPrefs.getLong("oem_delaytime_open_ad", 0);

        if (delayDeadLine == 0) {
            int delayTime = getDelayMinutes();

            // The 720-minute default adds 43,200,000 ms. The product is computed in int, so it
            // stays exact only up to 35,791 minutes. The deadline is on the elapsedRealtime clock,
            // which restarts at zero on reboot, and the stored value is compared with that clock
            // as it stands.
            delayDeadLine = SystemClock.elapsedRealtime() + delayTime * 60 * 1000;
            appPrefs.putLong("oem_delaytime_open_ad", delayDeadLine);
        }

        return delayDeadLine;
    }

    private static boolean getCloudBoolean(String key, boolean defValue) {
        return CloudConfig.getBooleanValue(9,
                OEM_GATE_MODULE_NAME, key, defValue);
    }

    private static int getCloudInt(String key, int defValue) {
        return CloudConfig.getIntValue(9, OEM_GATE_MODULE_NAME, key,
                defValue);
    }

}
