/*
 * Lazily built singleton that reads and writes WifiPrefs values through a private Backend, calling
 * WifiPrefs.getInstance() afresh on each access. The accessors check for a null backend and then
 * give fixed fallbacks, not the caller's default.
 */
package com.special.wifi.common.device;

import com.special.wifi.config.WifiPrefs;

public class StatsStore {
    public interface Backend {
        String readString(String key, String defaultValue);
        long readLong(String key, long defaultValue);
        void writeLong(String key, long value);
    }

    private static class InstanceHolder {
        public static final StatsStore INSTANCE = new StatsStore();
    }

    private Backend backend = new Backend() {
        @Override
        public String readString(String key, String defaultValue) {
            return WifiPrefs.getInstance().getStringValue(key, defaultValue);
        }

        @Override
        public long readLong(String key, long defaultValue) {
            return WifiPrefs.getInstance().getLongValue(key, defaultValue);
        }

        @Override
        public void writeLong(String key, long value) {
            WifiPrefs.getInstance().putLongValue(key, value);
        }
    };

    public static StatsStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void putLong(String key, long value) {
        if (this.backend != null) {
            this.backend.writeLong(key, value);
        }
    }

    public long getLong(String key, long defaultValue) {
        // With no backend this gives -1 rather than defaultValue, so a caller cannot tell that
        // case from a stored -1.
        return (this.backend == null) ? -1 : this.backend.readLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        // Likewise, a missing backend gives an empty string, ignoring defaultValue.
        return (this.backend == null) ? "" : this.backend.readString(key, defaultValue);
    }
}
