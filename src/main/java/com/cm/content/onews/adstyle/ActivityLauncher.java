package com.cm.content.onews.adstyle;

import android.content.Intent;
import android.net.Uri;

import com.special.news.channel.AppEnvUtils;

public class ActivityLauncher {
    private static volatile String cachedCodes = "000,000,000";
    private static volatile long cachedTime;
    private static volatile String cachedValue = "";
    private static boolean cachedFlag = false;

    public static void startIntent( String action, String uri) {
        Intent browseIntent = new Intent(action);
        browseIntent.setData(Uri.parse(uri));
        // Intent.FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application
        // context. setFlags replaces any other flags.
        browseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppEnvUtils.getAppContext().startActivity(browseIntent);
    }
}
