/*
 * Wraps NotificationBuilder so that the "download" channel exists first on Android O and above,
 * then rewrites the text fields. buildMultiDownloadNotification summarises several app names in
 * one notification. buildProgressNotification shows a single app's progress and is flagged to
 * alert only once.
 */
package com.cmcm.ad.download.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.cmcm.ad.R;

import java.util.List;

public class NotificationHelper {

    public static Notification buildMultiDownloadNotification(Context context, int count, List<String> content) {
        // Returns null for a null context or a null or empty name list. This also keeps the
        // trailing-separator trim below from reaching a negative length.
        if (context == null
                || content == null
                || content.size() == 0) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists is allowed, so each build call can
            // repeat this step.
            createChannel(context, "download", "下载", NotificationManager.IMPORTANCE_HIGH);
        }

        // Names are joined with "、" and the last separator is cut off, so ["A", "B"] becomes
        // "A、B".
        StringBuilder apps = new StringBuilder();
        for (String name : content) {
            apps.append(name);
            apps.append("、");
        }
        Resources res = context.getResources();
        // count is formatted into the title on its own and is not checked against content.size().
        String topStr = res.getString(R.string.adsdk_market_sjk_mutli_download_title, count);
        String bottomStr = res.getString(R.string.adsdk_market_sjk_mutli_download_content, apps.subSequence(0, apps.length() - 1));
        Notification notification = NotificationBuilder.buildDownloadNotification(context, topStr, bottomStr);
        notification.tickerText = topStr;
        notification.contentView.setTextViewText(R.id.appname, topStr);
        notification.contentView.setTextViewText(R.id.tv_detail, bottomStr);
        return notification;

    }
    public static Notification buildProgressNotification(Context context, String appName, int progress, String time) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context, "download", "下载", NotificationManager.IMPORTANCE_HIGH);
        }
        Notification notification = NotificationBuilder.buildUpgradeNotification(context, appName, progress, time);
        notification.contentView.setViewVisibility(R.id.tv_progress, View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.tv_detail, View.GONE);
        notification.contentView.setProgressBar(R.id.downprogressBar, 100, progress, false);
        notification.contentView.setTextViewText(R.id.tv_progress, progress + "%");
        notification.contentView.setTextViewText(R.id.tv_time_top, time);
        Resources res = context.getResources();
        String content = res.getString(R.string.adsdk_market_sjk_mutli_download_content, appName);
        notification.contentView.setTextViewText(R.id.appname, content);
        notification.tickerText = content;
        // The shared channel is high importance; each progress update must not alert again.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        return notification;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createChannel(Context context, String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(
                channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }
}
