/*
 * Reads ad on/off switches from cloud config id 1 through static helpers. Each int switch passes 1
 * as the last argument to CloudConfig and counts as on only when the value read equals 1. The
 * boolean check passes false in that place instead.
 */
package com.cm.adconfig;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;

public class AdSwitchConfig {

    private static int CLOUD_CONFIG_ID = 1;

    private static String AD_SWITCH_KEY = "adswitch";

    private static String NOTIFY_CLEAN_NEWS_KEY = "cm_notifyclean_news";

    public static String NEWS_TAB_AD_KEY = "cm_cn_newstab_ad";

    public static String OTHER_ADS_SWITCH_KEY = "other_ads_swicth";

    public static String FIRST_AD_SWITCH_KEY = "first_ad_switch";

    /**
     * 读取云端配置中 index 对应的 show_dialog_conform 开关
     */
    public static boolean isShowDialogConform(int index) {
        // The index becomes the section name, so index 3 reads "show_dialog_conform" under section
        // "3".
        return CloudConfig.getBooleanValue(CLOUD_CONFIG_ID, String.valueOf(index), "show_dialog_conform", false);
    }

    public static boolean isNotifyCleanNewsOn() {
        // Reads key "adswitch" under section "cm_notifyclean_news", so a stored 0 or 2 turns it
        // off and only 1 keeps it on.
        return CloudConfig.getIntValue(CLOUD_CONFIG_ID, NOTIFY_CLEAN_NEWS_KEY, AD_SWITCH_KEY, 1) == 1;
    }

    /**
     * News TAB 页第一条广告位开关
     */
    public static boolean isFirstAdSwitchOn() {
        return CloudConfig.getIntValue(CLOUD_CONFIG_ID, NEWS_TAB_AD_KEY, FIRST_AD_SWITCH_KEY, 1) == 1;
    }

    /**
     * News TAB 页非第一条广告位开关
     */
    public static boolean isOtherAdsSwitchOn() {
        return CloudConfig.getIntValue(CLOUD_CONFIG_ID, NEWS_TAB_AD_KEY, OTHER_ADS_SWITCH_KEY, 1) == 1;
    }
}
