/*
 * Static facade over a Provider held in a static field: each static call forwards to it, or
 * returns 0 when the field is null. The default provider asks ActivityManager for fresh MemoryInfo
 * on every call, so nothing is cached. Per-process use is the sum of the proportional set sizes of
 * the given pids.
 */
package com.special.wifi.common.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.special.wifi.common.safe.bridge.ContextHolder;

import java.util.ArrayList;

public class MemoryStats {
    public interface Provider {
        public long getTotalMemory();
        public long getAvailableMemory();
        public long getProcessesMemory(ActivityManager activityManager, ArrayList<Integer> pidList);
    }

    /**
     * Reads the system's memory figures: total in KB, available and per-process use in bytes.
     */
    private static Provider provider = new Provider() {
        private ActivityManager.MemoryInfo readMemoryInfo() {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ((ActivityManager) ContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
            return info;
        }

        @Override
        public long getTotalMemory() {
            // totalMem is in bytes, so dividing by 1024 gives KB; for example, 4294967296 becomes
            // 4194304, which MemoryInfo.load scales back to bytes.
            return readMemoryInfo().totalMem / 1024;
        }

        @Override
        public long getAvailableMemory() {
            return readMemoryInfo().availMem;
        }

        @Override
        public long getProcessesMemory(ActivityManager activityManager, ArrayList<Integer> pidList) {
            if (pidList == null || pidList.isEmpty()) {
                return 0;
            }
            // getProcessMemoryInfo takes a primitive int array, so the boxed list is unboxed here;
            // a null element would throw.
            int[] pids = new int[pidList.size()];
            for (int i = 0; i < pids.length; i++) {
                pids[i] = pidList.get(i);
            }
            long totalPssKb = 0;
            Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(pids);
            if (infos != null) {
                for (Debug.MemoryInfo info : infos) {
                    totalPssKb += info.getTotalPss();
                }
            }
            // getTotalPss reports KB, so the sum is scaled to bytes; processes at 1000 and 500 KB
            // give 1536000.
            return totalPssKb * 1024;
        }
    };

    public static long getTotalMemory() {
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
}
