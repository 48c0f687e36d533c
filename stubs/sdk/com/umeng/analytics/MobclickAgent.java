/*
 * Stand-in for Umeng's com.umeng.analytics.MobclickAgent (not served; Umeng's analytics service is
 * not rebuilt). Only the member the app calls.
 */
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    private static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
