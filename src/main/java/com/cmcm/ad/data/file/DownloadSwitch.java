/*
 * Reads download-related integer settings from the SDK config provider, in the new_download_switch
 * section.
 */
package com.cmcm.ad.data.file;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.interfaces.TypedSettings;

/**
 * @功能: 下载开关
 */


public class DownloadSwitch {

    //读取下载开关配置，无配置时为 1
    public static int getDownloadSwitch() {
        TypedSettings provider = AdSdkManager.getInstance().getConfigProvider();
        // Without a config provider, the same default of 1 is returned.
        if (provider != null) {
            return provider.getIntSetting(1, "new_download_switch", "switch", 1);
        }
        return 1;
    }

    //读取 pre_gif 配置，但始终返回 1
    public static int getPreGifSwitch() {
        TypedSettings provider = AdSdkManager.getInstance().getConfigProvider();
        if (provider != null) {
            provider.getIntSetting(1, "new_download_switch", "pre_gif", 1);
        }
        return 1;
    }
}
