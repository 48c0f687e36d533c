/*
 * Turns cloud config values and stored splash preferences into splash ad settings: how long to
 * wait for ad data, which platform number to show next, and which slot ids to request. Platform
 * choice either uses a fixed default or cycles through a comma-separated show order, indexed by
 * the stored show count. The tt and ks slot-id getters start a request whose callback stores ids
 * per platform in SplashPrefs, then read the stored id back and fall back to a built-in default.
 */
package com.special.splash.logic;

import android.text.TextUtils;

import com.cmcm.ad.ErrorCodes;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.AdRequestConfig;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.bean.AdDataItem;
import com.cmcm.ad.logging.core.AdLogger;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.splash.prefs.CloudConfigReader;
import com.special.splash.prefs.SplashPrefs;

import java.util.List;

public class SplashAdConfig {

    /**
     * Adds a fixed 50 ms to the clamped wait time, e.g. the default 5000 gives 5050.
     */
    public static int getLoadWaitTimeWithMargin() {
        final int MARGIN_MS = 50;
        return getLoadAdDataWaitTime() + MARGIN_MS;
    }

    /**
     * Reads an int from "common_splash_section" (default 5000) and clamps it to 3500..7000, e.g.
     * 9000 becomes 7000 and 2000 becomes 3500.
     */
    public static int getLoadAdDataWaitTime() {
        long maxAdDuration = CloudConfigReader.readIntConfig(
                "splash_load_ad_data_wait_time",
                5000,
                "common_splash_section");

        long realMaxDuration = maxAdDuration;
        if (realMaxDuration > 7000) {
            realMaxDuration = 7000;
        }

        if (realMaxDuration < 3500) {
            realMaxDuration = 3500;
        }

        return (int) realMaxDuration;
    }

    /**
     * Only 1 and 3 pass through; any other configured value, e.g. 2, yields 1.
     */
    public static int get3rdDefaultPlatform() {
        int intValue = CloudConfig.getIntValue(
                1,
                "cm_cn_shadow_splash_3rdAD_switch",
                "3rd_default_plat",
                1);

        if (intValue == 1 || intValue == 3) {
            return intValue;
        }
        return 1;
    }

    // Picks the platform by cycling through the configured show order with the shown count.
    public static int getCurrentSplashPlatform() {
        // With the interval switch off, every call gets the same default platform regardless of
        // the count.
        if (!isIntervalSwitchEnabled()) {
            return get3rdDefaultPlatform();
        }

        // This method only reads the count; SplashPrefs.incrementThirdSplashAdCount advances it.
        int count = SplashPrefs.getInstance().getThirdSplashAdCount();
        AdLogger.logErrorTagged("SplashHelper", "展示开屏广告的次数：" + count);
        int[] adShowOrderArr = getAdShowOrder();

        // getAdShowOrder returns null only when the configured string is empty.
        if (adShowOrderArr == null) {
            return 1;
        }

        int length = adShowOrderArr.length;
        // The count wraps around the order, e.g. with "1,1,1,3,4,2" (length 6) a count of 3 picks
        // index 3, platform 3, and a count of 7 picks index 1, platform 1.
        int index = count % length;
        AdLogger.logErrorTagged("SplashHelper", "当前展示开屏广告的index：" + index);

        if (index < length) {
            int currentPlattform = adShowOrderArr[index];
            AdLogger.logErrorTagged("SplashHelper", "当前展示开屏广告的plattform：" + currentPlattform);
            return currentPlattform;
        }
        return 1;
    }

    /**
     * Splits the configured string on commas and parses each entry; an entry that is not a plain
     * integer, e.g. " 3", makes Integer.parseInt throw NumberFormatException, which is not caught
     * here.
     */
    public static int[] getAdShowOrder() {
        String cloudAdShowOrder = CloudConfig.getStringValue(
                1,
                "cm_cn_shadow_splash_3rdAD_switch",
                "ad_show_order",
                "1,1,1,3,4,2");

        String[] strArr = null;
        if (TextUtils.isEmpty(cloudAdShowOrder)) {
            return null;
        }

        strArr = cloudAdShowOrder.split(",");
        int[] intArr = new int[strArr.length];
        for (int i = 0; i < strArr.length; i++) {
            intArr[i] = Integer.parseInt(strArr[i]);
        }
        return intArr;
    }

    /**
     * Defaults to true, so cycling through the show order is on unless the cloud turns it off.
     */
    public static boolean isIntervalSwitchEnabled() {
        return CloudConfig.getBooleanValue(
                1,
                "cm_cn_shadow_splash_3rdAD_switch",
                "3rd_ad_interval_switch",
                true);
    }

    /**
     * Starts a refresh of the stored ids, then reads the stored tt id right away; the default is
     * returned when that value is empty.
     */
    public static String getTtSplashPosId() {
        fetchSspPosIds();
        String posId = loadTtPosId();
        if (!TextUtils.isEmpty(posId)) {
            AdLogger.logErrorTagged("SPLASH", "获取ssp里的头条开屏POSID：" + posId);
            return posId;
        }
        AdLogger.logErrorTagged("SPLASH", "获取ssp里的头条开屏POSID，失败了！！！");
        return ErrorCodes.SplashPosIds.defaultTtPosId();
    }

    /**
     * Same flow as the tt getter but for the ks id and its default.
     */
    public static String getKsSplashPosId() {
        fetchSspPosIds();
        String posId = loadKsPosId();
        if (!TextUtils.isEmpty(posId)) {
            AdLogger.logErrorTagged("SPLASH", "获取ssp里的快手开屏POSID：" + posId);
            return posId;
        }
        AdLogger.logErrorTagged("SPLASH", "获取ssp里的快手开屏POSID，失败了！！！");
        return ErrorCodes.SplashPosIds.defaultKsPosId();
    }

    /**
     * The callback matches each item's platform case-insensitively against "tt", "gdt" and "ks"
     * and stores that item's id; items with other platforms are skipped, and a later item with the
     * same platform overwrites an earlier one.
     */
    private static void fetchSspPosIds() {
        AdRequestConfig.getInstance().requestAdData(ErrorCodes.SplashPosIds.SPLASH_POS_KEY,
                new AdRequestConfig.AdRequestCallback() {
                    @Override
                    public void onSuccess(String dataKey, List<AdDataItem> items) {
                        if (items == null || items.isEmpty()) {
                            return;
                        }

                        for (AdDataItem item : items) {
                            if ("tt".equalsIgnoreCase(item.getPlatform())) {
                                saveTtPosId(item.posId);
                                AdLogger.logErrorTagged("SPLASH", "异步获取ssp里的头条开屏POSID并保存到MMKV：" + item.posId);
                            } else if ("gdt".equalsIgnoreCase(item.getPlatform())) {
                                String posId = item.posId;
                                // For gdt only the part after the first underscore is kept, e.g.
                                // "abc_123" becomes "123"; "abc_" splits to one element, so the
                                // whole id is stored as is.
                                if (!TextUtils.isEmpty(posId) && posId.contains("_")) {
                                    String[] split = posId.split("_");
                                    if (split.length > 1 && !TextUtils.isEmpty(split[1])) {
                                        posId = split[1];
                                        AdLogger.logErrorTagged("SPLASH", "异步获取ssp里的广点通开屏POSID并保存到MMKV：" + posId);
                                    }
                                }
                                saveGdtPosId(posId);
                            } else if ("ks".equalsIgnoreCase(item.getPlatform())) {
                                saveKsPosId(item.posId);
                                AdLogger.logErrorTagged("SPLASH", "异步获取ssp里的快手开屏POSID并保存到MMKV：" + item.posId);
                            }
                        }
                    }
                });
    }

    private static void saveTtPosId(String posId) {
        SplashPrefs.getInstance().putString("splash_ad_tt_posid", posId);
    }

    /**
     * The default is returned when the key has no stored value; an empty stored string is returned
     * as empty.
     */
    private static String loadTtPosId() {
        return SplashPrefs.getInstance().getString("splash_ad_tt_posid", ErrorCodes.SplashPosIds.defaultTtPosId());
    }

    private static void saveGdtPosId(String posId) {
        SplashPrefs.getInstance().putString("splash_ad_gdt_posid", posId);
    }

    private static void saveKsPosId(String posId) {
        SplashPrefs.getInstance().putString("splash_ad_ks_posid", posId);
    }

    private static String loadKsPosId() {
        return SplashPrefs.getInstance().getString("splash_ad_ks_posid", ErrorCodes.SplashPosIds.defaultKsPosId());
    }
}
