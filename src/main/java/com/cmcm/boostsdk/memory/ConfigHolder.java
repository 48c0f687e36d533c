/*
 * Process-wide holder for one MarkerInterface config. The nested Holder's static initializer
 * creates the single instance lazily and thread-safely on the first getInstance call.
 */
package com.cmcm.boostsdk.memory;

import com.cmcm.boostsdk.app.api.MarkerInterface;

public class ConfigHolder {
    private static class Holder {
        private static final ConfigHolder config = new ConfigHolder();
    }
    
    private MarkerInterface config = null;
    
    private ConfigHolder() {}
    
    public static ConfigHolder getInstance() {
        return Holder.config;
    }
    
    public void setConfig(MarkerInterface config) {
        this.config = config;
    }
}
