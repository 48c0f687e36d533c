package com.alterel.keniu.security;

/**
 * The environment switches of the clean engine.
 */
public class SecurityEnv {
    private static volatile boolean packageCacheDisabled = false;

    /**
     * Whether package lists are read live each time instead of being kept and updated by
     * package events.
     */
    public static boolean isPackageCacheDisabled() {
        return packageCacheDisabled;
    }

    public static void setPackageCacheDisabled(boolean disabled) {
        packageCacheDisabled = disabled;
    }
}
