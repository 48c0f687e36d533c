/*
 * Posts and cancels notifications through the system NotificationManager from the application
 * context, and builds the PendingIntent that opens the download manager screen. showNotification
 * returns false only for a null notification or a missing service. cancelNotification returns
 * false also when cancel throws.
 */
package com.cmcm.ad.download.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.special.base.application.BaseApplication;

public class DownloadNotificationManager {

    public static PendingIntent getDownloadPendingIntent() {
        Context context = BaseApplication.getAppContext();
        Intent intent = new Intent();
        intent.setClassName(context, "com.alterel.adplugin.download.ui.AppDownloadManagerActivity");
        intent.putExtra("from", "DownloadingNotification");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call gets the same PendingIntent
        // with its extras replaced.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static boolean showNotification(Notification notification, int notificationId) {
        if (notification == null) {
            return false;
        }

        NotificationManager nm = (NotificationManager) BaseApplication.getAppContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return false;
        }

        // Before Ice Cream Sandwich a notification needs a content intent, so an empty one is
        // attached when none is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (notification.contentIntent == null) {
                Intent intent = new Intent();
                notification.contentIntent = PendingIntent.getActivity(BaseApplication.getAppContext(), 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
            }
        }

        // An exception from notify is swallowed, and the method still returns true.
        try {
            nm.notify(notificationId, notification);
            return true;
        } catch (Exception e) {
        }
        return true;
    }

    public static boolean cancelNotification(int id) {
        NotificationManager nm = (NotificationManager) BaseApplication.getAppContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return false;
        }

        boolean result = false;
        try {
            nm.cancel(id);
            result = true;
        } catch (Exception e) {
        }
        return result;

    }
}
