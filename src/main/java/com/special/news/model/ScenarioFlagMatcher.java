package com.special.news.model;

import android.text.TextUtils;

import com.special.news.callback.LoadSource;

/**
 * <p>
 * 场景标签匹配
 */
public class ScenarioFlagMatcher {

    public static String formatHex(int i) {
        String hex = Integer.toHexString(i);
        if (hex.length() == 1) {
            return String.format("0x0%s", hex);
        }
        return String.format("0x%s", hex);
    }

    /**
     * 是否有标签
     */
    public static boolean matchesFlag(String controlFlag, LoadSource loadSource) {
        boolean matches = false;
        if (!TextUtils.isEmpty(controlFlag) && controlFlag.length() >= 3) {
            int sourceFlag = loadSource.getCount();
            // The text after the last "0x" is parsed as base 16. "0x67" gives 0x67, which is then
            // ANDed with the source count.
            String[] flags = controlFlag.split("0x");
            int tmpFlag = Integer.parseInt(flags[flags.length - 1], 16);
            int result = tmpFlag & sourceFlag;
            if (result != 0)
                matches = true;
        }
        return matches;
    }
}
