package com.special.common.prefs;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;

public class CityChannelConfig {


    /**
     * Reads the key "city_channel_" + cityId under cm_out_fun_city, passing defaultValue as the
     * default value.
     */
    public static String getCityChannel(String cityId, String defaultValue) {

        String channel = "city_channel_" + cityId;
        return CloudConfig.getStringValue(1, "cm_out_fun_city", channel, defaultValue);
    }

}
