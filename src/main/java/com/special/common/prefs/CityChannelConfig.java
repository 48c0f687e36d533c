package com.special.common.prefs;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;

public class CityChannelConfig {


    /**
     * Reads the key "city_channel_" + ad under cm_out_fun_city, passing de as the default value.
     */
    public static String getCityChannel(String ad, String de) {

        String channel = "city_channel_" + ad;
        return CloudConfig.getStringValue(1, "cm_out_fun_city", channel, de);
    }

}
