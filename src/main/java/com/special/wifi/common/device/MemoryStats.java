package com.special.wifi.common.device;

import android.app.ActivityManager;

import java.util.ArrayList;

/**
 * Static facade over a pluggable Provider shared by the whole process.
 */
public class MemoryStats {
    public interface Provider {
        public long getTotalMemory();
        public long getAvailableMemory();
        public long getProcessesMemory(ActivityManager activityManager, ArrayList<Integer> pidList);
        public int getMemoryClass();
    }

    private static Provider provider;

    public static long getTotalMemory() {
        // Without a provider every query returns 0, which MemoryInfo treats as an unknown total.
        if (provider == null) return 0;
        return provider.getTotalMemory();
    }

    public static long getAvailableMemory() {
        if (provider == null) return 0;
        return provider.getAvailableMemory();
    }

    public static long getProcessesMemory(ActivityManager activityManager, ArrayList<Integer> pidList) {
        if (provider == null) return 0;
        return provider.getProcessesMemory(activityManager, pidList);
    }

    public static int getMemoryClass() {
        if (provider == null) return 0;
        return provider.getMemoryClass();
    }
}
