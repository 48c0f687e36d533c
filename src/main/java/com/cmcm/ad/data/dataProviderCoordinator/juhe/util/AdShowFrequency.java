/*
 * Keeps a per-ad-position show counter in persistent storage and turns it into a rotating slot
 * index. The counter is written only while that position's remote switch is on. pickIndex reads
 * the counter, splits the configured dash-separated ratio into weights, and picks the slot whose
 * cumulative weight band contains the count modulo the weight total.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.util;

import android.text.TextUtils;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.store.AdStore;

public class AdShowFrequency {
    private static volatile AdShowFrequency instance = null;

    private AdShowFrequency() {
    }

    public static AdShowFrequency getInstance() {
        if (instance == null) {
            synchronized (AdShowFrequency.class) {
                if (instance == null) {
                    instance = new AdShowFrequency();
                }
            }
        }
        return instance;
    }

    public void setShowCount(String adPosition, int count) {
        if (isSwitchOn(adPosition)) {
            AdStore.getInstance().putInt(adPosition + "_ad_show_count", count);
        }
    }

    public int getShowCount(String adPosition) {
        return AdStore.getInstance().getInt(adPosition + "_ad_show_count", 0);
    }

    public boolean isSwitchOn(String adPosition) {
        return AdSdkManager.getInstance().getConfigProvider().getBooleanSetting(1, "ad_show_times_control", "switch_" + adPosition, false);
    }

    // Maps the show count, cycled over the sum of the ratio weights, to a slot index.
    public int pickIndex(String adPosition) {
        int showCnt = getShowCount(adPosition);
        if (showCnt == 0) {
            return 0;
        }
        int[] distribution = parseRatio(adPosition);
        if (distribution == null || distribution.length == 0) {
            return 0;
        }
        int ratioSum = 0;
        for (int i : distribution) {
            ratioSum += i;
        }
        if (ratioSum == 0) {
            return 0;
        }
        // With the default ratio 3-1 the weights are [3,1] with a total of 4: counts 1 and 2 give
        // slot 0, count 3 gives slot 1, and count 4 wraps to 0.
        ratioSum = showCnt % ratioSum;
        if (ratioSum == 0) {
            // A completed cycle resets the stored count, so the counter does not keep growing.
            setShowCount(adPosition, 0);
        }
        int curWeight = 0;
        int index = 0;
        while (index < distribution.length) {
            curWeight += distribution[index];
            // The strict less-than puts remainder r in the first slot whose running weight exceeds
            // it, so a slot with weight 0 is never picked when all weights are non-negative.
            if (ratioSum - curWeight < 0) {
                return index;
            }
            index++;
        }
        return 0;
    }

    public int[] parseRatio(String adPosition) {
        if (!isSwitchOn(adPosition)) {
            return null;
        }
        String ratio = AdSdkManager.getInstance().getConfigProvider().getStringSetting(1, "ad_show_times_control", "ratio_" + adPosition, "3-1");
        if (TextUtils.isEmpty(ratio) || !ratio.contains("-")) {
            return null;
        }
        // split drops trailing empty parts, so 3- yields a single weight, while a leading dash
        // yields a first weight of 0.
        String[] ratioParts = ratio.split("-");
        int[] result = new int[ratioParts.length];
        for (int i = 0; i < ratioParts.length; i++) {
            if (TextUtils.isEmpty(ratioParts[i])) {
                result[i] = 0;
            } else {
                // A part that does not parse keeps the array's default of 0.
                try {
                    result[i] = Integer.valueOf(ratioParts[i]).intValue();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }
}
