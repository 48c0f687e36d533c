/*
 * Serves the ad module's typed setting lookups by passing each module id, section, key and default
 * straight to CloudConfig, so the caller's default comes back when the cloud holds no value.
 */
package com.special.commerce.adapter;

import com.cmcm.ad.interfaces.TypedSettings;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;

/**
 * Adapter that provides cloud config values to the ad module
 *
 */
public class CloudConfigAdapter implements TypedSettings {
    @Override
    public int getIntSetting(int moduleId, String section, String key, int defaultValue) {
        return CloudConfig.getIntValue(moduleId, section, key, defaultValue);
    }

    @Override
    public boolean getBooleanSetting(int moduleId, String section, String key, boolean defaultValue) {
        return CloudConfig.getBooleanValue(moduleId, section, key, defaultValue);
    }

    @Override
    public String getStringSetting(int moduleId, String section, String key, String defaultValue) {
        return CloudConfig.getStringValue(moduleId, section, key, defaultValue);
    }

    /**
     * Option lookups carry no module id, so they always read module 1; getBooleanSetting with
     * module 1 and the same section and key gives the same value.
     */
    @Override
    public boolean getBooleanOption(String section, String key, boolean defaultValue) {
        return CloudConfig.getBooleanValue(1, section, key, defaultValue);
    }

}
