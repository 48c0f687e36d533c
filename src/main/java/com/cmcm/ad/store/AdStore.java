/*
 * Singleton front for key-value storage. It forwards int and long values to the store taken from
 * AdSdkManager when the singleton is first built. Each call checks for a missing store first:
 * writes are dropped and reads return the caller's default.
 */
package com.cmcm.ad.store;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.interfaces.KeyValueStore;

/**
 * 存储入口
 */
public class AdStore {
    private static volatile AdStore instance;
    private KeyValueStore store;

    private AdStore() {
        // The store is read only here, so a store supplied to AdSdkManager after the first
        // getInstance is never used.
        this.store = AdSdkManager.getInstance().getPreloadListener();
    }

    public static AdStore getInstance() {
        if (instance == null) {
            synchronized (AdStore.class) {
                if (instance == null) {
                    instance = new AdStore();
                }
            }
        }
        return instance;
    }

    public void putInt(String key, int value) {
        if (store == null) {
            return;
        }
        store.putInt(key, value);
    }

    public int getInt(String key, int defValue) {
        if (store == null) {
            return defValue;
        }
        return store.getInt(key, defValue);
    }

    public void putLong(String key, long value) {
        if (store == null) {
            return;
        }
        store.putLong(key, value);
    }

}
