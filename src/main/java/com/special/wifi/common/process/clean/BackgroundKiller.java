/*
 * Queues package names for delayed background killing and runs one worker thread that kills them
 * in passes. enqueue adds or refreshes an entry under the shared lock, restarts the idle timer and
 * wakes the worker. The worker alternates a kill pass with a timed wait on the same lock, so
 * enqueue can get in while it waits. The worker keeps going until the configured number of minutes
 * (default 3) has passed since the last enqueue.
 */
package com.special.wifi.common.process.clean;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.special.base.application.BaseApplication;
import com.special.wifi.common.device.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class BackgroundKiller {
    private static BackgroundKiller instance = new BackgroundKiller();
    private List<PendingKill> pendingKills = new ArrayList<>();
    private static KillerThread killerThread = null;
    private Object lock = new Object();
    /**
     * Set by each enqueue and cleared by the worker after a pass. While it is set, killPending
     * stops, so the pass right after an enqueue kills nothing and the wait schedule starts over.
     */
    private Boolean wakeupRequested = false;
    private long lastCheckTime = 0;
    private int waitRounds = 0;
    /**
     * Read once when the singleton is built, so later changes to the setting do not reach this
     * instance.
     */
    private boolean enabled;
    private List<Integer> indexesToRemove = new ArrayList<>();

    public BackgroundKiller() {
        enabled = SettingsStore.getInstance().getBoolean("switch", "key_background_killing_switch", true);
    }

    public static BackgroundKiller getInstance() {
        return instance;
    }

    public void enqueue(ProcessRecord pkg) {
        if (!enabled) return;
        synchronized (lock) {
            addRecord(pkg);
        }
    }

    /**
     * True while fewer than the configured minutes have passed since the last enqueue; the default
     * of 3 gives 180000 ms. Always false when disabled.
     */
    public Boolean isCooldownActive() {
        if (!enabled) return false;
        long timeLimit = 1000 * 60 * getCleanIntervalMinutes();
        return (System.currentTimeMillis() - lastCheckTime) < timeLimit;

    }

    /**
     * Caller must hold lock, because lock.notify() throws IllegalMonitorStateException otherwise.
     */
    private void addRecord(ProcessRecord pkg) {
        wakeupRequested = true;
        resetTimer();
        if (killerThread == null) {
            killerThread = new KillerThread(lock);
            killerThread.start();
            if (instance.pendingKills.size() > 0) {
            }
        }
        recordPending(pkg.getPackageName(), pkg.canKill());
        lock.notify();
    }

    /**
     * Package names are unique in the queue: a repeat enqueue only refreshes the stored time, and
     * the killable flag stays as it was first recorded.
     */
    private void recordPending(String packageName, boolean killable) {
        Boolean exists = false;
        for (PendingKill item : pendingKills) {
            if (item.packageName.equals(packageName)) {
                exists = true;
                item.timeLeft = lastCheckTime;
                break;
            }
        }
        if (!exists) {
            pendingKills.add(new PendingKill(packageName, lastCheckTime, killable));

        }
    }

    private long getCleanIntervalMinutes() {
        SettingsStore store = SettingsStore.getInstance();
        return store.getLong("switch", "key_background_killing_time", 3);
    }

    private void resetTimer() {
        lastCheckTime = System.currentTimeMillis();
        waitRounds = 0;
    }

    private class KillerThread extends Thread {
        private Object lock = null;

        public KillerThread(Object lock) {
            this.lock = lock;
        }

        @Override
        public void run() {
            try {
                // With the default 3 minutes and one enqueue at t=0, the first pass is skipped
                // because wakeupRequested is set. Passes then run at about 7, 34, 91 and 148 s,
                // and at 205 s the 180 s window has closed and the loop ends.
                while (isCooldownActive()) {
                    synchronized (lock) {
                        killPending();
                        wakeupRequested = false;
                        waitBeforeKill();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Entries still pending when the loop ends are discarded, not killed, unless an
                // enqueue arrived after the loop check, in which case a new worker takes them over.
                synchronized (lock) {
                    if (isCooldownActive()) {
                        killerThread = new KillerThread(lock);
                        killerThread.start();
                    } else {
                        killerThread = null;
                        indexesToRemove.clear();
                        pendingKills.clear();
                    }
                }
            }
        }

        /**
         * Wait lengths grow with waitRounds, which every enqueue sets back to 0: 7 s, then 27 s,
         * then 57 s for each later round. lock.wait releases the lock, and enqueue's notify can
         * end the wait early.
         */
        private void waitBeforeKill() {
            waitRounds++;
            try {
                // the first rounds wait shorter than the later ones
                int waitTime = 57;
                if (waitRounds == 1) {
                    waitTime = 7;
                } else if (waitRounds == 2) {
                    waitTime = 27;
                }
                lock.wait(waitTime * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs with lock held. Entries with a positive stored time are killed if killable and are
     * otherwise kept; only non-positive ones are collected for removal. Removal goes from the
     * highest index down so earlier removals don't shift later ones, and idx is an int so
     * remove(int) drops by position, not by value.
     */
    private void killPending() {
        String packageName = null;
        for (int i = 0; !wakeupRequested && i < pendingKills.size(); i++) {
            if (pendingKills.size() > i) {
                packageName = pendingKills.get(i).packageName;
            }
            if (pendingKills.get(i).timeLeft > 0) {
                if (pendingKills.get(i).killable) {
                    killPackage(packageName);
                }
            } else {
                indexesToRemove.add(i);
            }
        }
        for (int i = indexesToRemove.size() - 1; i >= 0; i--) {
            int idx = indexesToRemove.get(i);
            pendingKills.remove(idx);
        }

        indexesToRemove.clear();
    }

    @SuppressLint("WrongConstant")
    private void killPackage(String string) {
        try {
            ActivityManager activityManager = (ActivityManager) BaseApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.restartPackage(string);
        } catch (Exception e) {
            e.printStackTrace();
            logError("exception of " + string);
        }
    }


    private static void logError(String message) {
        Log.e("CleanBackGround", message);
    }

    private class PendingKill {
        String packageName;
        long timeLeft;
        boolean killable = true;

        public PendingKill(String packageName, long timeLeft, boolean killable) {
            this.packageName = packageName;
            this.timeLeft = timeLeft;
            this.killable = killable;
        }
    }
}
