/*
 * Static helpers that read memory figures. They prefer a cached snapshot from AppInitializer,
 * otherwise build a MemoryInfo from its live values, and remember the largest total seen in
 * cachedTotal. dumpMeminfo logs the first lines of /proc/meminfo.
 */
package com.cmcm.boostsdk.memory;

import android.text.TextUtils;

import com.cmcm.boostsdk.util.BoostLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;

public class MemoryUtils {
    private static long cachedTotal = -1;
    private static boolean reflectionReady = false;
    private static Method getTotalMethod;
    private static Method getAvailableMethod;
    
    public static long getAvailableMemory() {
        return getMemoryInfo().getAvailable();
    }
    
    /**
     * Returns the cached total once it is above 1. Otherwise it asks getMemoryInfo and stores
     * whatever total comes back, even zero, so the next call asks again.
     */
    public static long getTotalMemory() {
        if (1 < cachedTotal) {
            return cachedTotal;
        }
        
        cachedTotal = getMemoryInfo().getTotal();
        return cachedTotal;
    }
    
    public static MemorySnapshot getMemoryInfo() {
        MemorySnapshot memorySnapshot = AppInitializer.getInstance().getCachedSnapshot();
        if (null != memorySnapshot) {
            return memorySnapshot;
        }
       
        memorySnapshot = new MemoryInfo(AppInitializer.getAvailableMem(),
                AppInitializer.getTotalMem());
        // Raises cachedTotal only for a positive total larger than the current one; snapshots
        // taken from AppInitializer's cache skip this step.
        if (cachedTotal < memorySnapshot.getTotal() && 0L < memorySnapshot.getTotal()) {
            cachedTotal = memorySnapshot.getTotal();
        }
        return memorySnapshot;
    }
    
    public static void dumpMeminfo(String tag) {
        if (TextUtils.isEmpty(tag)) {
            tag = "";
        }
        try {
            FileReader fstream = new FileReader("/proc/meminfo");
            BufferedReader in = new BufferedReader(fstream, 8192);
            int lines = 0;
            StringBuilder builder = new StringBuilder();
            String line = null;
            // Reads at most 10 lines; blank lines count toward the 10 but are not logged.
            while((line = in.readLine()) != null && lines < 10) {
                if (!TextUtils.isEmpty(line)) {
                    builder.append("\n");
                    builder.append(line);
                }
                ++lines;
            }
            BoostLog.logWithTag("Memory" + tag, builder.toString());
            in.close();
            return;
        }catch (Exception e) {
            BoostLog.logWithTag("Memory" + tag, "MemoryInfo-->getTotalMem:" + e.toString());
        }
        
        return;
    }
}
