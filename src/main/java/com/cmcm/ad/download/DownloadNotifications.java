/*
 * Builds download notifications through NotificationHelper, always using the application context,
 * so callers only pass display values such as the name, progress, time or a list of entries.
 */
package com.cmcm.ad.download;

import android.app.Notification;
import android.content.Context;

import com.cmcm.ad.download.notification.NotificationHelper;
import com.special.base.application.BaseApplication;

import java.util.List;

public class DownloadNotifications {


    public static Notification createNotification(String appName, int progress, String time) {
        // The application context is used so these static methods need no context from the caller.
        Context host = BaseApplication.getAppContext();

        return NotificationHelper.buildProgressNotification(host, appName, progress, time);
    }


    public static Notification createGroupNotification(int count, List<String> params) {
        Context host = BaseApplication.getAppContext();

        return NotificationHelper.buildMultiDownloadNotification(host, count, params);
    }
}
