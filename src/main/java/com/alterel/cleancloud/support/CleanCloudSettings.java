package com.alterel.cleancloud.support;

/**
 * Tunables of the clean cloud queries. 0 days keeps the cache's own expiry.
 */
public final class CleanCloudSettings {
    private static final CleanCloudSettings INSTANCE = new CleanCloudSettings();

    private volatile int dirExpireDays;

    private CleanCloudSettings() {
    }

    public static CleanCloudSettings getInstance() {
        return INSTANCE;
    }

    public int getDirExpireDays() {
        return dirExpireDays;
    }

    public void setDirExpireDays(int days) {
        dirExpireDays = days;
    }
}
