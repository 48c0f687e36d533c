/*
 * Handles the download notification actions and the wake-up alarm, choosing by action string.
 * Wake-up starts DownloadService. Open and retry read one download row through the content
 * resolver and then either view the file or restart the download. List hides finished or failed
 * rows and opens the download manager screen, and hide marks rows invisible. Every branch runs
 * synchronously inside onReceive. Rows are addressed by the intent's data Uri, whose numeric id is
 * also the notification id that gets cancelled, and isDownloadUri gates both branches that query a
 * single row.
 */
package com.cmcm.download.framework;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.task.DLogger;
import com.cmcm.download.task.DownloadConfig;
import com.cmcm.download.task.DownloadUtils;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {

    /**
     * Dispatches on the action. An empty or null action returns at once, and an unrecognised
     * action falls through every branch and does nothing.
     */
    public void handleAction(Context context, Intent intent){
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if (intent.getAction().equals(
                "android.intent.action.cm_DOWNLOAD_WAKEUP")) 
        {
            if (DownloadConfig.ENABLED) {
                Log.v("CMDownloadManager", "Receiver retry");
            }
            // The wake-up action only starts DownloadService; it reads no data from the intent.
            context.startService(new Intent(context, DownloadService.class));
        } else if (intent.getAction().equals(
                "android.intent.action.cm_DOWNLOAD_OPEN")
                || intent.getAction().equals(
                        "android.intent.action.cm_DOWNLOAD_RETRY")) {
            if (DownloadConfig.ENABLED) {
                if (intent.getAction().equals(
                        "android.intent.action.cm_DOWNLOAD_OPEN")) {
                    Log.v("CMDownloadManager", "Receiver open for "
                            + intent.getData());
                } else {
                    Log.v("CMDownloadManager", "Receiver list for "
                            + intent.getData());
                }
            }
            // Open and retry share one lookup of the row at the intent's data Uri. A null Uri, or
            // one whose scheme or authority differs from DownloadContract.contentUri, returns
            // before any query.
            Uri uri = intent.getData();
            if (!isDownloadUri(uri)) {
                return;
            }
            // The query may return null or an empty cursor, for example when the row is already
            // gone; both cases end quietly, and the finally block closes any cursor that was
            // opened.
            Cursor cursor = context.getContentResolver().query(uri, null, null,
                    null, null);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int status =
                                cursor.getInt(cursor
                                        .getColumnIndexOrThrow("status"));
                        final int visibility =
                                cursor.getInt(cursor
                                        .getColumnIndexOrThrow("visibility"));
                        // A finished row that is still shown (visibility 1) is set to 0 before the
                        // action itself is handled.
                        if (DownloadContract.isFinishedStatus(status)
                                && visibility == 1) {
                            DownloadDb.setVisibility(context, uri,
                                    0);
                        }

                        if (intent.getAction().equals(
                                "android.intent.action.cm_DOWNLOAD_OPEN")) {
                            // The notification id is the row id parsed from the data Uri and
                            // narrowed to int; for example, a Uri ending in /42 cancels
                            // notification 42.
                            NotificationManager nm =
                                    (NotificationManager) context
                                            .getSystemService(Context.NOTIFICATION_SERVICE);
                            if (nm != null) {
                                // Removing a non-existent notification is a
                                // no-op
                                nm.cancel((int) ContentUris.parseId(intent
                                        .getData()));
                            }

                            int filePathIndex =
                                    cursor.getColumnIndexOrThrow("_data");
                            int mimeTypeIndex =
                                    cursor.getColumnIndexOrThrow("mimetype");
                            String filePath = cursor.getString(filePathIndex);
                            String mimeType = cursor.getString(mimeTypeIndex);
                            // An empty _data path means there is no file to open, so in that case
                            // the open action does nothing beyond hiding the row and cancelling
                            // the notification.
                            if (!TextUtils.isEmpty(filePath)) {
                                // check if file exist
                                File file = new File(filePath);
                                if (file.exists()) {
                                    // A plain path such as /sdcard/x.apk parses to a Uri with no
                                    // scheme, so it is rebuilt as a file: Uri; a path that already
                                    // carries a scheme is passed on unchanged.
                                    Uri fileAddress = Uri.parse(filePath);
                                    if (fileAddress.getScheme() == null) {
                                        fileAddress =
                                                Uri.fromFile(new File(filePath));
                                    }
                                    Intent newIntent =
                                            new Intent(Intent.ACTION_VIEW);
                                    newIntent.setDataAndType(fileAddress,
                                            mimeType);
                                    // FLAG_ACTIVITY_NEW_TASK is required because the receiver's
                                    // Context is not an Activity.
                                    newIntent
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // When no app can view this MIME type, the exception is
                                    // swallowed and the tap has no visible effect.
                                    try {
                                        context.startActivity(newIntent);
                                    } catch (ActivityNotFoundException ex) {
                                    }
                                } else {
                                    // file maybe removed by user so it is not
                                    // exist
                                    int apkIndex =
                                            cursor.getColumnIndexOrThrow("apkid");
                                    int uriIndex =
                                            cursor.getColumnIndexOrThrow("uri");
                                    int hintIndex =
                                            cursor.getColumnIndexOrThrow("hint");
                                    int bytesIndex =
                                            cursor.getColumnIndexOrThrow("total_bytes");
                                    int extraIndex =
                                            cursor.getColumnIndexOrThrow("extra");

                                    // The missing file is downloaded again from the row's own url,
                                    // package name and hint, so these columns must be read before
                                    // the row is deleted below.
                                    String pkgName = cursor.getString(apkIndex);
                                    String url = cursor.getString(uriIndex);
                                    String hint = cursor.getString(hintIndex);
                                    long total_bytes =
                                            cursor.getLong(bytesIndex);
                                    String extra = cursor.getString(extraIndex);

                                    // delete download record in download
                                    // manager, unless the restart below would return at once
                                    if (!TextUtils.isEmpty(hint)
                                            && !TextUtils.isEmpty(DownloadUtils
                                                    .getJsonString(extra, "icon_url"))) {
                                        context.getContentResolver().delete(
                                                intent.getData(), null, null);
                                    }

                                    // start new download
                                    Boolean forceResume =
                                            Boolean.valueOf(DownloadUtils
                                                    .getJsonString(
                                                            extra,
                                                            "force_resume_download"));
                                    final String iconUrl =
                                            DownloadUtils
                                                    .getJsonString(
                                                            extra,
                                                            "icon_url");
                                    // The size is in whole megabytes, truncated: total_bytes
                                    // 5,500,000 gives 5,500,000 / 1,048,576 = 5. Any value below 1
                                    // MiB, including a negative one, gives 0.
                                    final int hintSize =
                                            (int) (total_bytes / (1024 * 1024));
                                    // Restarted as source 10, Wi-Fi only, with no extra. If hint
                                    // or icon_url is empty, startDownload returns at once and the
                                    // row is kept.
                                    DownloadUtils.startDownload(hint,
                                            pkgName, url, iconUrl,
                                            (byte) 10, forceResume, true,
                                            null, hintSize);
                                }
                            }

                        } else if (intent
                                .getAction()
                                .equals("android.intent.action.cm_DOWNLOAD_RETRY")) {
                            // 重新下载
                            NotificationManager nm =
                                    (NotificationManager) context
                                            .getSystemService(Context.NOTIFICATION_SERVICE);
                            // Retry first clears its notification in the same way as open.
                            if (nm != null) {
                                // Removing a non-existent notification is a
                                // no-op
                                nm.cancel((int) ContentUris.parseId(intent
                                        .getData()));
                            }

                            // Unlike open, retry deletes any file already at _data before
                            // restarting, so the old file is gone whatever the restart then does.
                            int filePathIndex =
                                    cursor.getColumnIndexOrThrow("_data");
                            String filePath = cursor.getString(filePathIndex);
                            if (!TextUtils.isEmpty(filePath)) {
                                File file = new File(filePath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }

                            // The restart below repeats the open branch's missing-file case: the
                            // same columns, the same delete rule, source 10 and the Wi-Fi only
                            // flag.
                            int apkIndex =
                                    cursor.getColumnIndexOrThrow("apkid");
                            int uriIndex =
                                    cursor.getColumnIndexOrThrow("uri");
                            int hintIndex =
                                    cursor.getColumnIndexOrThrow("hint");
                            int bytesIndex =
                                    cursor.getColumnIndexOrThrow("total_bytes");
                            int extraIndex =
                                    cursor.getColumnIndexOrThrow("extra");

                            String pkgName = cursor.getString(apkIndex);
                            String url = cursor.getString(uriIndex);
                            String hint = cursor.getString(hintIndex);
                            long total_bytes = cursor.getLong(bytesIndex);
                            String extra = cursor.getString(extraIndex);

                            // delete download record in download manager, unless the restart
                            // below would return at once
                            if (!TextUtils.isEmpty(hint)
                                    && !TextUtils.isEmpty(DownloadUtils
                                            .getJsonString(extra, "icon_url"))) {
                                context.getContentResolver().delete(
                                        intent.getData(), null, null);
                            }

                            // start new download
                            Boolean forceResume =
                                    Boolean.valueOf(DownloadUtils
                                            .getJsonString(
                                                    extra,
                                                    "force_resume_download"));
                            final String iconUrl =
                                    DownloadUtils
                                            .getJsonString(
                                                    extra,
                                                    "icon_url");
                            final int hintSize =
                                    (int) (total_bytes / (1024 * 1024));
                            // startDownload looks the package up again through DownloadDb and
                            // DownloadKind. What it does therefore depends on the records left
                            // after the delete above, and an installed package only gets a report,
                            // not a new download.
                            DownloadUtils.startDownload(hint, pkgName, url,
                                    iconUrl, (byte) 10, forceResume, true,
                                    null, hintSize);
                        }
                    }
                }

            } finally {
                // Closing in finally also covers a getColumnIndexOrThrow failure on a missing
                // column; that exception still propagates out of onReceive after the cursor is
                // closed.
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }

        } else if (intent.getAction().equals(
                "android.intent.action.cm_DOWNLOAD_LIST")) {
            // notification bar was clicked
            final int typeColumnIndex = intent.getIntExtra("type", 0);
            // Type 1 hides every row with a status from 400 to 599, and type 2 every row from 200
            // to 299, without reading any row first. Other values, including the default 0, only
            // open the manager.
            if (typeColumnIndex == 1) {
                // download result record on notification bar was clicked
                // remove notification
                NotificationManager nm =
                        (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    // The cancel id is again parsed from the data Uri's last segment, so this
                    // intent must carry a Uri that ends in a number.
                    nm.cancel((int) ContentUris.parseId(intent.getData()));
                }

                // clear all the download records,set visibil to InVisible
                ContentValues values = new ContentValues();
                values.put("visibility", 0);

                // The update runs against the whole table Uri with a status range, so it changes
                // every matching row, not just the one named in the intent.
                context.getContentResolver().update(
                        DownloadContract.contentUri,
                        values,
                        "(status >= 400 AND status < 600)", null);

            } else if (typeColumnIndex == 2) {
                // download result record on notification bar was clicked
                // remove notification
                NotificationManager nm =
                        (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    nm.cancel((int) ContentUris.parseId(intent.getData()));
                }

                // clear all the download records,set visibil to InVisible
                ContentValues values = new ContentValues();
                values.put("visibility", 0);
                // This is the same bulk hide as type 1, applied to statuses 200 to 299.
                context.getContentResolver().update(
                        DownloadContract.contentUri,
                        values,
                        "(status >= 200 AND status < 300)", null);
            }

            // start DownloadManger activity
            this.launchDownloadManager(context, (byte) 2);
        } else if (intent.getAction().equals(
                "android.intent.action.cm_DOWNLOAD_HIDE")) {
            // Hide repeats the list branch's bulk updates but cancels no notification and opens no
            // screen. For any other type value it falls back to hiding the single row named in the
            // intent.
            if (DownloadConfig.ENABLED) {
                Log.v("CMDownloadManager", "Receiver hide for "
                        + intent.getData());
            }
            final int typeColumnIndex = intent.getIntExtra("type", 0);
            // This logs at error level on every hide, whatever the outcome.
            DLogger.error("DownloadReceiver", "Receiver hide for "
                + intent.getData() + ", type = " + typeColumnIndex);
            if (typeColumnIndex == 1) {
                ContentValues values = new ContentValues();
                values.put("visibility", 0);
                int result = context.getContentResolver().update(
                        DownloadContract.contentUri,
                        values,
                        "(status >= 400 AND status < 600)", null);

                // A count of 0 means no row had a matching status; the result is only logged.
                if (result <= 0){
                    DLogger.error("DownloadReceiver", "result = " + result);
                }

            } else if (typeColumnIndex == 2) {
                ContentValues values = new ContentValues();
                values.put("visibility", 0);
                int result = context.getContentResolver().update(
                        DownloadContract.contentUri,
                        values,
                        "(status >= 200 AND status < 300)", null);
                if (result <= 0){
                    DLogger.error("DownloadReceiver", "result = " + result);
                }
            } else {
                // Only this per-row case reads the data Uri, so it is the only case that checks
                // it.
                if (!isDownloadUri(intent.getData())) {
                    return;
                }
                Cursor cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
                try {
                    if (cursor != null) {
                        DLogger.error("DownloadReceiver", "cursor is not null");
                        if (cursor.moveToFirst()) {
                            int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                            int visibility = cursor.getInt(cursor.getColumnIndexOrThrow("visibility"));
                            DLogger.error("DownloadReceiver", "cursor is not empty,visibility = " + visibility + ",status = " + status);
                            // The row is hidden only when it is finished and currently visible
                            // (1); in every other case nothing is written.
                            if (DownloadContract.isFinishedStatus(status)
                                    && visibility == 1) {
                                ContentValues values = new ContentValues();
                                values.put("visibility", 0);
                                // This writes through the content resolver to the row's own Uri,
                                // whereas the open branch goes through DownloadDb.setVisibility.
                                int result = context.getContentResolver().update(
                                        intent.getData(),
                                        values,
                                        null, null);
                                if (result <= 0){
                                    DLogger.error("DownloadReceiver", "result = " + result);
                                }
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }
        }
    }

    /**
     * All work happens synchronously on the thread that delivers the broadcast, including the
     * content queries and file checks.
     */
    @Override
    public void onReceive(Context context, final Intent intent) {
        handleAction(context, intent);
    }

    /**
     * Only scheme and authority are compared, so any path under the same authority passes.
     */
    private static boolean isDownloadUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        Uri base = DownloadContract.contentUri;
        return TextUtils.equals(base.getScheme(), uri.getScheme())
                && TextUtils.equals(base.getAuthority(), uri.getAuthority());
    }

    /**
     * 启动下载管理主Activity
     */
    public void launchDownloadManager(Context ctx, byte src) {
        // A null Context returns without launching anything.
        if (ctx == null)
            return;

        // 启动下载管理Activity
        Intent intent;
        // The src extra records where the launch came from; handleAction passes 2.
        intent = new Intent("android.intent.action.MAIN");
        intent.putExtra("src", src);
        // Starting an activity from a non-Activity Context, such as this receiver's, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addCategory("android.intent.category.LAUNCHER");
        // The target is fixed by explicit package and class names, so the action and category do
        // not decide which activity opens.
        intent.setComponent(new ComponentName("com.cmcm.gamemaster",
                "com.cm.game.manage.AppDownloadManagerActivity"));
        ctx.startActivity(intent);
    }

}
