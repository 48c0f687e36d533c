package com.special.commerce.adapter;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;

/**
 * Cloud switch for touch click on interstitials
 *
 */
public class TouchClickConfig {

    /**
     * The fallback passed to CloudConfig is false.
     */
    public static boolean isTouchClickEnabled(){
        return CloudConfig.getBooleanValue(1,"cm_touch_click","intersitital_touch", false);
    }
}
