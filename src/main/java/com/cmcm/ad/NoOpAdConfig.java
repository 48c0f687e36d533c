/*
 * Implements TypedSettings by ignoring priority, namespace and key and returning the caller's
 * default from every getter. AdSdkManager.getConfigProvider returns it until a real provider is
 * set.
 */
package com.cmcm.ad;

import com.cmcm.ad.interfaces.TypedSettings;

public class NoOpAdConfig implements TypedSettings {
    @Override
    public int getIntSetting(int priority, String namespace, String key, int defaultVal) {
        return defaultVal;
    }

    @Override
    public String getStringSetting(int priority, String namespace, String key, String defaultVal) {
        return defaultVal;
    }

    @Override
    public boolean getBooleanSetting(int priority, String namespace, String key, boolean defaultVal) {
        return defaultVal;
    }

    @Override
    public boolean getBooleanOption(String namespace, String key, boolean defaultVal) {
        return defaultVal;
    }
}
