/*
 * Reads total and available memory from ActivityManager, falling back to /proc/meminfo when the
 * system call gives nothing, and keeps one snapshot in a process-wide singleton. takeSnapshot must
 * run before getCachedSnapshot can return anything. The snapshot is then served for five seconds
 * and dropped on the first read after that. Both snapshot methods are synchronized on the
 * singleton, so the snapshot and its time stay consistent across threads.
 */
package com.cmcm.boostsdk.memory;

import android.app.ActivityManager;
import android.content.Context;

import com.cmcm.boostsdk.util.AppUtils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The phone's memory figures: read from the system, and one snapshot kept for a short while so
 * that a scan sees the same figures throughout.
 */
public class AppInitializer {
    /** how long a taken snapshot is served from the cache */
    private static final long SNAPSHOT_LIFETIME_MS = 5 * 1000;

    private static final AppInitializer INSTANCE = new AppInitializer();

    private MemorySnapshot cachedSnapshot = null;
    private long snapshotTime = 0;

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    /**
     * The snapshot taken by takeSnapshot, or null once it is older than a few seconds.
     */
    public synchronized MemorySnapshot getCachedSnapshot() {
        // Math.abs also expires the snapshot when the clock has moved back by five seconds or
        // more.
        if (cachedSnapshot != null && Math.abs(System.currentTimeMillis() - snapshotTime) < SNAPSHOT_LIFETIME_MS) {
            return cachedSnapshot;
        }
        cachedSnapshot = null;
        return null;
    }

    public synchronized void takeSnapshot() {
        cachedSnapshot = new MemoryInfo(getAvailableMem(), getTotalMem());
        snapshotTime = System.currentTimeMillis();
    }

    public static long getTotalMem() {
        ActivityManager.MemoryInfo info = readSystemInfo();
        if (info != null && info.totalMem > 0) {
            return info.totalMem;
        }
        // For example, the line "MemTotal:  3867716 kB" gives 3867716 * 1024 bytes; a missing or
        // unreadable line gives 0.
        return readMemInfoKb("MemTotal:") * 1024L;
    }

    public static long getAvailableMem() {
        ActivityManager.MemoryInfo info = readSystemInfo();
        if (info != null && info.availMem > 0) {
            return info.availMem;
        }
        long kb = readMemInfoKb("MemAvailable:");
        if (kb <= 0) {
            // Without MemAvailable, free plus cached memory stands in for available memory; if
            // those lines are missing too, the result is 0.
            kb = readMemInfoKb("MemFree:") + readMemInfoKb("Cached:");
        }
        return kb * 1024L;
    }

    private static ActivityManager.MemoryInfo readSystemInfo() {
        Context context = AppUtils.getContext();
        if (context == null) {
            return null;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            // A null ActivityManager throws here and is caught, giving null just like a missing
            // context.
            am.getMemoryInfo(info);
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A line's value in kB from /proc/meminfo, or 0.
     */
    private static long readMemInfoKb(String key) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith(key)) {
                    // Takes the first number after the key, whatever unit follows it.
                    String[] parts = line.substring(key.length()).trim().split("\\s+");
                    return Long.parseLong(parts[0]);
                }
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return 0;
    }
}
