/*
 * Reads the aggregation platform switch from config and reports it as on only when the stored
 * value is 2. Products 125, 120, 118 and 122 default to 2, so they are on unless config says
 * otherwise. All other products default to 1 and are off by default.
 */
package com.cmcm.ad.platform;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.interfaces.TypedSettings;
import com.special.common.break_animation.ProductIdReader;

public class AggregationSwitch {

    public static boolean isPlatformSwitchOn(){
        if(ProductIdReader.isProduct125() || ProductIdReader.isProduct120() || ProductIdReader.isProduct118() || ProductIdReader.isProduct122()){
            return getPlatformSwitchValue(2) == 2;
        }
        return getPlatformSwitchValue(1) == 2;
    }
    /**
     * 获取聚合平台开关控制值.
     */
        private static int getPlatformSwitchValue(int defaultValue) {
        int value = defaultValue;
        TypedSettings config = AdSdkManager.getInstance().getConfigProvider();
        if (config != null) {
            value = config.getIntSetting(1, "cm_aggregation_platform_switch",
                    "switch", defaultValue);
        }
        return value;
    }
}
