/*
 * Restarts queued packages in the background. While isReady stays true, a KillerThread takes the
 * shared lock, restarts each killable queued package that has not been opened since it was queued,
 * and then waits. Entries whose package was opened after queueing are dropped, and killed ones
 * stay queued. The lock guards pending, toRemove, stopped and counter. When the loop ends, the
 * thread clears both lists and the static killerThread reference.
 */
package com.cmcm.boostsdk.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.cmcm.boostsdk.app.api.AppOpenObserver;
import com.cmcm.boostsdk.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ProcessKiller {
    /**
     * One queued package, with the time it was queued and whether it may be killed.
     */
    private class PendingKill {
        String packageName;
        long timestamp;
        boolean killable;
    }
    
    private class KillerThread extends Thread {
        ProcessKiller owner = ProcessKiller.this;
        private Object lock = ProcessKiller.this.lock;
        
        @Override
        public void run() {
            try {
                // Keeps looping only while the killer is enabled and within getIntervalMinutes of
                // lastRun; isReady is checked outside the lock.
                while(owner.isReady()) {
                    synchronized (lock) {
                        owner.killPending();
                        owner.stopped = false;
                        // wait releases the lock during the pause, so other code synchronized on
                        // it can run meanwhile.
                        waitInterval();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Resets the shared state under the lock whether the loop ended normally or by
                // exception, so a later thread starts with empty queues.
                synchronized (lock) {
                    killerThread = null;
                    owner.toRemove.clear();
                    owner.pending.clear();
                }
            }
        }
        
        /**
         * The pause grows with each pass: 7 s on the first, 27 s on the second, 57 s after that.
         * The finally block does not reset counter, so a later thread goes straight to 57 s.
         */
        private void waitInterval() {
            ++owner.counter;
            try {
                int interval = 57;
                if (owner.counter == 1) {
                    interval = 7;
                } else if (owner.counter == 2) {
                    interval = 27;
                }
                lock.wait(interval * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private List<PendingKill> pending = new ArrayList<ProcessKiller.PendingKill>();
    private Object lock = new Object();
    private Boolean stopped = false;
    private long lastRun = 0;
    private int counter = 0;
    private List<Integer> toRemove = new ArrayList<Integer>();
    private boolean enabled = true;
    
    private static ProcessKiller instance = new ProcessKiller();
    private static KillerThread killerThread = null;
    
    private AppOpenObserver config;
    
    public static ProcessKiller getInstance() {
        return instance;
    }
    
    public void setConfig(AppOpenObserver config) {
        this.config = config;
    }
    
    /**
     * Example: with the 3-minute interval it is true while fewer than 3*1000*60 = 180000 ms have
     * passed since lastRun.
     */
    public Boolean isReady() {
        if (!enabled) {
            return false;
        }
        
        // Stays ready until the interval has passed since the last run.
        return System.currentTimeMillis() - lastRun < (getIntervalMinutes() * 1000 * 60);
    }
    
    /**
     * Compares each entry's queue time with the package's last open time from config, or 0 without
     * a config. A newer queue time means the package was not opened since, so a killable one is
     * restarted and its entry kept; otherwise the index is recorded for removal. Example: queued
     * at 1000 and opened at 500 means it is killed; opened at 1500 means it is dropped. Setting
     * stopped cuts the pass short.
     */
    private void killPending() {
        String packageName = null;
        for (int i = 0; !stopped && i < pending.size(); ++i) {
            if (pending.size() > i) {
                packageName = pending.get(i).packageName;
            }
            long time = 0;
            if (config != null) {
                time = config.getLastOpenTime(packageName);
            }
            if (pending.get(i).timestamp > time) {
                // Not opened again since it was queued.
                if (pending.get(i).killable) {
                    killPackage(packageName);
                }
            } else {
                toRemove.add(i);
            }
        }
        // Remove the items that need no more care.
        int index = 0;
        // Removes from the highest recorded index down, so the lower indices still point at the
        // right entries.
        for (int i= toRemove.size() - 1; i >= 0; --i) {
            index = toRemove.get(i);
            pending.remove(index);
        }
        toRemove.clear();
    }
    
    /**
     * Asks ActivityManager to restart the package; failures are printed and logged, not thrown.
     */
    private void killPackage(String packageName) {
        try {
            ActivityManager activityManager = (ActivityManager) AppUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.restartPackage(packageName);
        } catch (Exception e) {
            e.printStackTrace();
            logError("exception of " + packageName);
        }
    }
    
    private static void logError(String message) {
        Log.e("CleanBackGround", message);
    }
    
    private long getIntervalMinutes() {
        return 3;
    }

}
