/*
 * Sets up Bugly crash reporting with a strategy that carries the channel and the app version, with
 * setUploadProcess given isDebugMode, and then tags reports with the user id.
 */
package com.special.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class CrashReporter {

    public static void init(Context context, boolean isDebugMode, String channel, String userId, String appVersion) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setUploadProcess(isDebugMode);
        strategy.setAppChannel(channel);
        strategy.setAppVersion(appVersion);
        CrashReport.initCrashReport(context, strategy);
        CrashReport.setUserId(userId);
    }
}
