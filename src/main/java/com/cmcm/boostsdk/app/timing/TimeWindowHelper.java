/*
 * Tracks an 80-second window per category from scan and clean timestamps kept in BoostPreferences,
 * handling FLAG_CACHE and FLAG_FOREGROUND only. refreshTimestamp records a scan, shouldThrottle
 * asks whether the last scan is recent and not followed by a clean, and isWithinWindow asks
 * whether the last clean is recent. A stored time later than now resets both of that category's
 * times to 0 before the test. Writes for any other category do nothing, and shouldThrottle returns
 * false for it.
 */
package com.cmcm.boostsdk.app.timing;

import com.cmcm.boostsdk.scan.BoostPreferences;
import com.cmcm.boostsdk.scan.model.ScanFlags;

/**
 * 此类定义窗口期
 */
public class TimeWindowHelper {
    /**
     * Zeroing both times makes the next checks see neither a recent scan nor a recent clean.
     */
    public static void resetTimeout(int category){
        if(ScanFlags.FLAG_CACHE == category){
            BoostPreferences.getInstance().setLastCleanTime(0L);
            BoostPreferences.getInstance().setLastScanTime(0L);
        }else if(ScanFlags.FLAG_FOREGROUND == category){
            BoostPreferences.getInstance().setPowerLastCleanTime(0L);
            BoostPreferences.getInstance().setPowerLastScanTime(0L);
        }
    }

    /**
     * True if the category's last clean was under 80 s (80,000 ms) ago. An unknown category keeps
     * lastClean 0 and so gives false.
     */
    public static boolean isWithinWindow(int category){
        long current = System.currentTimeMillis();
        long lastClean = 0L;
        if(ScanFlags.FLAG_CACHE == category) {
            lastClean = BoostPreferences.getInstance().getLastCleanTime();
        }else if(ScanFlags.FLAG_FOREGROUND == category){
            lastClean = BoostPreferences.getInstance().getPowerLastCleanTime();
        }
        if (current < lastClean) {
            resetTimeout(category);
            lastClean = 0;
        }

        return current - lastClean < 80 * 1000;
    }

    /**
     * Only the scan time is written; the clean times are left untouched.
     */
    public static void refreshTimestamp(int category){
        long current = System.currentTimeMillis();
        if(ScanFlags.FLAG_CACHE == category) {
            BoostPreferences.getInstance().setLastScanTime(current);
        }else if(ScanFlags.FLAG_FOREGROUND == category){
            BoostPreferences.getInstance().setPowerLastScanTime(current);
        }
    }

    /**
     * Example for FLAG_CACHE: last scan at 1,000,000 ms and now 1,050,000 ms give 50,000 < 80,000,
     * so true unless the last clean time is nonzero and above 1,000,000; at now 1,080,000 the
     * difference is exactly 80,000 and the result is false.
     */
    public static boolean shouldThrottle(int category){
        long current = System.currentTimeMillis();

        boolean result = false;
        if(ScanFlags.FLAG_CACHE == category){
            long last = BoostPreferences.getInstance().getLastScanTime();
            // A scan time in the future resets both times to 0, after which now minus 0 far
            // exceeds the window and the result is false.
            if (current < last) {
                resetTimeout(category);
                last = 0;
            }
            result = current - last < 80 * 1000;
            // 上次扫描之后又清理过，则不在窗口期内
            if(result) {
                long lastClean = BoostPreferences.getInstance().getLastCleanTime();
                if (lastClean != 0L && lastClean > last) {
                    result = false;
                }
            }
        } else if(ScanFlags.FLAG_FOREGROUND == category){
            long last = BoostPreferences.getInstance().getPowerLastScanTime();
            if (current < last) {
                resetTimeout(category);
                last = 0;
            }

            result = current - last < 80 * 1000;
            // 上次扫描之后又清理过，则不在窗口期内
            if(result) {
                long lastClean = BoostPreferences.getInstance().getPowerLastCleanTime();
                if (lastClean != 0L && lastClean > last) {
                    result = false;
                }
            }
        }

        return result;
    }

}
