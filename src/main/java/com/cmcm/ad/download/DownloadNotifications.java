package com.cmcm.ad.download;

import android.app.Notification;
import android.content.Context;

import com.cmcm.ad.download.notification.NotificationHelper;
import com.special.base.application.BaseApplication;

import java.util.List;

/**
 * Builds download notifications with the application context, so callers need no Context of their
 * own.
 */
public class DownloadNotifications {


    public static Notification createNotification(String key, int state, String arg) {
        Context host = BaseApplication.getAppContext();
        Notification notification = null;

        notification = NotificationHelper.buildProgressNotification(host, key, state, arg);

        return notification;
    }


    /**
     * Builds one notification covering several downloads, listed in params.
     */
    public static Notification createGroupNotification(int state, List<String> params) {
        Context host = BaseApplication.getAppContext();
        Notification notification = null;

        notification = NotificationHelper.buildMultiDownloadNotification(host, state, params);

        return notification;
    }
}
