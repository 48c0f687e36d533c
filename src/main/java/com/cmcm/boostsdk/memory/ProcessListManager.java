/*
 * Singleton that keeps a whitelist and a blacklist of package names and hands out copies of either
 * one.
 */
package com.cmcm.boostsdk.memory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProcessListManager {
    private List<CleanOptions> runningList = null;
    private List<CleanOptions> pendingList = null;
    private Map<String, Boolean> flags = null;
    private Object lock = new Object();
    private List<String> whiteList = new ArrayList<String>();
    private List<String> blackList = new ArrayList<String>();
    
    private long lastUpdate = 0;
    private long lastCheck = 0;
    private long interval = 0;
    private boolean initialized = false;

    private static volatile ProcessListManager instance = null;

    /**
     * Double-checked lazy creation; volatile makes the built instance visible to threads that skip
     * the lock.
     */
    public static ProcessListManager getInstance() {
        if (instance == null) {
            synchronized (ProcessListManager.class) {
                if (instance == null) {
                    instance = new ProcessListManager();
                }
            }
        }
        return instance;
    }

    private ProcessListManager() {
    }

    /**
     * true returns the blacklist and false the whitelist. The copy is taken while holding that
     * list's monitor, so the caller gets a stable snapshot it can change without touching the
     * stored list.
     */
    public List<String> getPackageList(boolean aimingSuggested) {
        if (aimingSuggested) {
            synchronized (blackList) {
                return new ArrayList<String>(blackList);
            }
        } else {
            synchronized (whiteList) {
                return new ArrayList<String>(whiteList);
            }
        }
    }
    

}
