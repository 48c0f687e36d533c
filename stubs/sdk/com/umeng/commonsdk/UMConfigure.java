/*
 * Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (not served; Umeng's analytics service is
 * not rebuilt). Only the members the app calls. Pre-init collects nothing, as with the SDK; init
 * starts the SDK, which isInit then tells.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /** True once init has run in this process. */
    public static boolean isInit = false;

    public static void preInit(Context context, String appkey, String channel) {
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        isInit = true;
    }
}
