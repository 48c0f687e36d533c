/*
 * Builds ongoing download notifications from RemoteViews layouts, using Xiaomi-specific layouts
 * when BrandUtils reports a Xiaomi device. buildDownloadNotification fills in a title and detail
 * text. buildUpgradeNotification fills in a 0–100 progress bar, the percent text and a clock time
 * from formatTime. Both use channel id "download", which NotificationHelper creates on Android O
 * and above before calling them.
 */
package com.cmcm.ad.download.notification;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.cmcm.ad.R;
import com.special.utils.BrandUtils;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class NotificationBuilder {
    private static int launcherIcon = R.mipmap.adsdk_ic_launcher;
    public static Notification buildDownloadNotification(Context context, String appname, String content) {
        int layoutId = BrandUtils.isXiaomi() ? R.layout.adsdk_market_xiaomi_sjk_multi_download_notification:R.layout.adsdk_market_sjk_multi_download_notification;
        Notification notification = new NotificationCompat.Builder(context,"download")
                .setContent(new RemoteViews(context.getPackageName(), layoutId))
                .setSmallIcon(R.drawable.adsdk_market_download)
                .build();

        notification.contentView.setViewVisibility(R.id.tv_detail, View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.appname, View.VISIBLE);
        // FLAG_NO_CLEAR together with FLAG_ONGOING_EVENT keeps the user from swiping the entry
        // away. It has to be removed through cancel.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        notification.contentView.setTextViewText(R.id.appname, appname);
        notification.contentView.setTextViewText(R.id.tv_detail, content);
        return notification;
    }

    public static Notification buildUpgradeNotification(Context context, String appname, int progress, String time) {
        int layoutId = BrandUtils.isXiaomi() ? R.layout.adsdk_market_xiaomi_sjk_upgrade_notification:R.layout.adsdk_market_sjk_upgrade_notification;
        Resources res = context.getResources();
        // The ticker and the title both use this formatted string rather than the raw app name.
        String content = res.getString(R.string.adsdk_market_sjk_mutli_download_content, appname);
        Notification notification = new NotificationCompat.Builder(context, "download")
                .setContent(new RemoteViews(context.getPackageName(), layoutId))
                .setSmallIcon(R.drawable.adsdk_market_download)
                .setTicker(content)
                .build();

        // The maximum is 100, so progress is a percentage: 42 fills the bar to 42 and shows "42%".
        notification.contentView.setProgressBar(R.id.downprogressBar, 100, progress, false);
        notification.contentView.setTextViewText(R.id.tv_progress, progress + "%");
        // The time argument written here is replaced by the current clock time set a few lines
        // below.
        notification.contentView.setTextViewText(R.id.tv_time_top, time);
        notification.contentView.setViewVisibility(R.id.progress_layout, View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.tv_detail, View.GONE);
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        notification.contentView.setTextViewText(R.id.appname, content);
        notification.contentView.setTextViewText(R.id.tv_time_top, formatTime(context, System.currentTimeMillis()));
        notification.contentView.setViewVisibility(R.id.tv_time_top, View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.tv_time_bottom, View.GONE);

        return notification;
    }

    private static String formatTime(Context context, long time) {
        Formatter formatter = null;

        try {
            Calendar cur = Calendar.getInstance(Locale.CHINESE);
            cur.setTimeInMillis(time);
            boolean show24Format = DateFormat.is24HourFormat(context);
            formatter = new Formatter();

            // 24-hour mode gives something like "14:05". Otherwise %Tp puts the uppercase AM/PM
            // marker of the default locale before the 12-hour time, as in "PM 02:05". Any
            // exception yields an empty string, and the finally block closes the formatter.
            return show24Format ? formatter.format("%tH:%tM", cur, cur).toString() : formatter.format("%Tp %tI:%tM", cur, cur, cur).toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (formatter != null) {
                formatter.close();
            }
        }
    }
}
