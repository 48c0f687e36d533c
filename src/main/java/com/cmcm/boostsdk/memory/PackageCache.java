/*
 * Lazily created singleton wrapping an optional set of strings; clear() empties the set and then
 * drops it.
 */
package com.cmcm.boostsdk.memory;

import java.util.HashSet;

public class PackageCache {
    private static volatile PackageCache instance = null;
    
    private HashSet<String> cache = null;
    
    /**
     * Double-checked locking: the volatile field makes the constructed instance visible to threads
     * that skip the lock.
     */
    public static PackageCache getInstance() {
        if (instance == null) {
            synchronized (PackageCache.class) {
                if (instance == null) {
                    instance = new PackageCache();
                }
            }
        }
        
        return instance;
    }
    
    /**
     * Synchronized on the instance; after it runs the set is null.
     */
    public synchronized void clear() {
        if (cache != null) {
            cache.clear();
        }
        cache = null;
    }
    
    private PackageCache() {
        
    }

}
