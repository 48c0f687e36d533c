package com.special.wifi.common.device;

public class SettingsStore {
    public interface Backend {
        public boolean readBoolean(String key, String name, boolean defaultValue);
        public long readLong(String key, String name, long defaultValue);
    }

    private static class InstanceHolder {
        public static final SettingsStore INSTANCE = new SettingsStore();
    }

    private Backend backend;

    public static SettingsStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * backend must be set first; neither getter checks it, so a missing backend throws
     * NullPointerException instead of returning the default.
     */
    public boolean getBoolean(String key, String name, boolean defaultValue) {
        return this.backend.readBoolean(key, name, defaultValue);
    }

    public long getLong(String key, String name, long defaultValue) {
        return this.backend.readLong(key, name, defaultValue);
    }
}
