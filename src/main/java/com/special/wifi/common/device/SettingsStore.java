/*
 * Lazily built singleton that answers boolean and long settings from CloudConfig through a private
 * Backend. Both reads pass the fixed first argument 9, followed by the caller's section key, entry
 * name and default. Keeping the CloudConfig calls inside the Backend puts them in one place.
 */
package com.special.wifi.common.device;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;

public class SettingsStore {
    public interface Backend {
        public boolean readBoolean(String key, String name, boolean defaultValue);
        public long readLong(String key, String name, long defaultValue);
    }

    private static class InstanceHolder {
        public static final SettingsStore INSTANCE = new SettingsStore();
    }

    private Backend backend = new Backend() {
        @Override
        public boolean readBoolean(String key, String name, boolean defaultValue) {
            return CloudConfig.getBooleanValue(9, key, name, defaultValue);
        }

        @Override
        public long readLong(String key, String name, long defaultValue) {
            return CloudConfig.getLongValue(9, key, name, defaultValue);
        }
    };

    public static SettingsStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Reads the cloud config: key is the section and name the entry.
     */
    public boolean getBoolean(String key, String name, boolean defaultValue) {
        return this.backend.readBoolean(key, name, defaultValue);
    }

    /**
     * Reads the same section and entry pair as getBoolean but as a long; defaultValue goes
     * straight to CloudConfig, which decides when it applies.
     */
    public long getLong(String key, String name, long defaultValue) {
        return this.backend.readLong(key, name, defaultValue);
    }
}
