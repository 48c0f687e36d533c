package com.cm.content.newsplugin.news;

import com.special.common.cloud.CloudConfigIntHelper;

/**
 * News tab switches, read from the cloud config section "cm_cn_newstab" (ad gap from
 * "cm_cn_newstab_ad", the section NewsItemFactory reads its insert position from).
 */
public class NewsConfig {

    public static boolean isNewsPluginEnabled() {
        return CloudConfigIntHelper.getCloudConfigInt(1, "cm_cn_newstab", "news_switch", 1) == 1;
    }

    public static boolean isNovelSwitchOn() {
        return CloudConfigIntHelper.getCloudConfigInt(1, "cm_cn_newstab", "novel_switch", 0) == 1;
    }

    /**
     * Whether the channel list leads with the special (49) channel.
     */
    public static boolean isNewsAdShown() {
        return CloudConfigIntHelper.getCloudConfigInt(1, "cm_cn_newstab", "special_channel", 0) == 1;
    }

    public static int getNewsAdGap() {
        return CloudConfigIntHelper.getCloudConfigInt(1, "cm_cn_newstab_ad", "ad_gap", 3);
    }
}
