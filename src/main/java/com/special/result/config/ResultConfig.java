/*
 * Reads result-page switches from cloud config, each with a fallback: the interstitial is on
 * unless configured off, its back probability defaults to 0, and result-page touch defaults to
 * off.
 */
package com.special.result.config;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;

public class ResultConfig {
    public static boolean isInterstitialEnabled(){
        return CloudConfig.getBooleanValue(1, "cm_cn_resultpage_interstitial_common", "switch", true);
    }

    public static int getInterstitialBackPro(){
        return CloudConfig.getIntValue(1, "cm_cn_resultpage_interstitial_common", "back_pro", 0);
    }

    public static boolean isResultTouchEnabled(){
        return CloudConfig.getBooleanValue(1, "cm_touch_click", "resultpage_touch", false);
    }
}
