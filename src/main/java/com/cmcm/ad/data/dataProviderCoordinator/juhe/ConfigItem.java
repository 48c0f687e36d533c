/*
 * Pairs an enabled flag with a string value, both fixed at construction; only the flag can be read
 * back.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe;

public class ConfigItem {
    private boolean enabled;
    private String value;

    public ConfigItem(boolean enabled, String value) {
        this.enabled = enabled;
        this.value = value;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
