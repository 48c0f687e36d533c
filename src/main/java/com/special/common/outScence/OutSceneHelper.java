package com.special.common.outScence;

import android.text.TextUtils;

import com.special.common.prefs.AppPrefs;
import com.special.common.prefs.CityChannelConfig;

public class OutSceneHelper {
    /**
     * True when the user's last known city is not one the cloud config lists (a city listed under
     * "city_channel_" + its id). An unknown city counts as listed.
     */
    public static boolean isOutCitySwitch() {
        String cityId = AppPrefs.getInstance().getLastLocationCityId();
        if (TextUtils.isEmpty(cityId)) {
            return false;
        }
        return TextUtils.isEmpty(CityChannelConfig.getCityChannel(cityId, ""));
    }
}
