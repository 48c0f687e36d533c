package com.alterel.sysutil;

import com.alterel.keniu.security.MoSecurityApplication;
import com.alterel.storage.StorageState;

/**
 * Whether the cache databases may be read now.
 */
public class CacheDbChecker {
    /**
     * @param needStorage also ask for the shared storage to be mounted
     */
    public static boolean canQuery(boolean needStorage) {
        if (MoSecurityApplication.getInstance() == null) {
            return false;
        }
        return !needStorage || StorageState.isReady(true);
    }
}
