/*
 * Process-wide ConfigReader that forwards to an inner reader and returns the caller's default
 * while no inner reader is present.
 */
package com.cmcm.ad.data.config.impl;

import com.cmcm.ad.data.config.ConfigReader;

public class ConfigDelegate implements ConfigReader {

    /**
     * volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * object.
     */
    private volatile static ConfigDelegate instance = null;

    private ConfigReader delegate = null;

    private ConfigDelegate() {

    }

    public static ConfigDelegate getInstance() {
        if (instance == null) {
            synchronized (ConfigDelegate.class) {
                if (instance == null) {
                    instance = new ConfigDelegate();
                }
            }
        }
        return instance;
    }

    /**
     * Falls back to defaultValue whenever no inner reader is present.
     */
    @Override
    public long getLong(String keyParent, String key, long defaultValue) {
        return delegate == null ? defaultValue : delegate.getLong(keyParent, key, defaultValue);
    }
}
