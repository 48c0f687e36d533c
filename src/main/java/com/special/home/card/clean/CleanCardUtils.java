/*
 * Answers the home junk card's display questions from stored timestamps and from the clean
 * service. isCacheExpired reads the first-install time from AppPrefs, and the other checks read
 * the junk-size timestamp from LockerSettings. An unrecorded value of zero makes isCacheExpired
 * and isCleanOverdue return true, while hasCleanRecord returns false for it. getCleanableSize asks
 * the clean provider found through ARouter and returns 0 when no provider is found.
 */
package com.special.home.card.clean;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.common.prefs.AppPrefs;
import com.special.connector.clean.ICleanProvider;
import com.special.home.feature.LockerSettings;

/**
 * 垃圾卡显示规则相关的帮助类.
 */

public class CleanCardUtils {
    /**
     * 3 days × 24 h × 3600 s × 1000 = 259,200,000 ms; the L suffix keeps the product in long
     * arithmetic.
     */
    private static final long THREE_DAY_MS = 3 * 24 * 3600 * 1000L;


    /**
     * 首次安装时间未记录或距今不超过3天时返回 true.
     */
    public static boolean isCacheExpired() {
        long installTime = AppPrefs.getInstance().getAppFirstInstallTime();
        if (installTime == 0) {
            return true;
        }
        long installCacheTime = AppPrefs.getInstance().getAppFirstInstallTime();
        // The comparison is strict, so an install exactly three days old still returns true.
        if (System.currentTimeMillis() - installCacheTime > THREE_DAY_MS) {
            return false;
        }
        return true;
    }


    /**
     * 垃圾大小未记录或超过3天未处理.
     */
    public static boolean isCleanOverdue() {
        return isOlderThan(THREE_DAY_MS);
    }

    private static boolean isOlderThan(final long ms) {
        long time = LockerSettings.getInstance().getJunkSizeForNewMainHeaderTime();
        if (time == 0) {
            return true;
        }
        // A timestamp exactly ms old is not yet older; it must exceed ms.
        return System.currentTimeMillis() - time > ms;
    }

    /**
     * 获取可清理垃圾的大小.
     */
    public static long getCleanableSize() {
        long size = 0;
        ICleanProvider provider = (ICleanProvider) ARouter.getInstance().build("/clean/service").navigation();
        if (provider != null) {
            size = provider.getJunkSize();
        }
        return size;
    }


    /**
     * 是否有清理垃圾的记录.
     */
    public static boolean hasCleanRecord() {
        return LockerSettings.getInstance().getJunkSizeForNewMainHeaderTime() == 0 ? false : true;
    }
}
