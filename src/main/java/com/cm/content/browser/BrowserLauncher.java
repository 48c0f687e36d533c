package com.cm.content.browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.special.news.channel.AppEnvUtils;

public class BrowserLauncher {

    /**
     * Hands the intent to whatever handles it; false when nothing does.
     */
    public static boolean openInBrowser(Intent intent) {
        Context context = AppEnvUtils.getAppContext();
        if (context == null || intent == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Whole seconds in a span of milliseconds.
     */
    public static int getSecondsOfMinute(long millis) {
        return (int) (millis / 1000);
    }
}
