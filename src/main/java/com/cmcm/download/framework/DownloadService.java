/*
 * Runs every scan on one background HandlerThread. Starts and content changes all funnel into
 * scheduleScan, which collapses queued requests into one pass. A pass reads every download row
 * and, for each, starts a DownloadThread, updates a running one, or waits for a retry; it also
 * redraws the row's notification. It then cancels records whose rows are gone. The records map is
 * touched only on that thread. A running record is also read by its DownloadThread, so writes to
 * it happen inside synchronized blocks. When a pass finds nothing running, it sets the retry alarm
 * if one is due and asks to stop.
 */
package com.cmcm.download.framework;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.cmcm.download.DownloadManager;
import com.cmcm.download.R;
import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.model.DownloadRecord;
import com.cmcm.download.task.DLogger;
import com.drarivik.cloudconfig.util.NetworkUtil2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The download scheduler. Started whenever a row is added or its control changes, it reads the
 * download rows, runs a DownloadThread for each row that is ready, passes pause and cancel on to
 * running threads, keeps one notification per visible row (id = row id) and stops when no thread
 * is left, after setting a cm_DOWNLOAD_WAKEUP alarm for the earliest retry.
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    /**
     * Channel for all download notifications, created in onCreate on API 26 and later before any
     * notify.
     */
    private static final String CHANNEL_ID = "cm_download";

    /**
     * Records by row id; a record's inProgress flag is set while a DownloadThread works on it.
     */
    private final Map<Integer, DownloadRecord> records = new HashMap<>();
    private HandlerThread thread;
    private Handler handler;
    private ContentObserver observer;
    /**
     * Written by onStartCommand on the main thread and read by scan on the worker thread, hence
     * volatile.
     */
    private volatile int lastStartId;

    /**
     * One shared instance, so removeCallbacks in scheduleScan can find and drop a queued scan.
     */
    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            scan();
        }
    };

    /**
     * A null context falls back to the download manager's.
     */
    public static void startService(Context context, int reason) {
        // The reason is only logged by onStartCommand; it does not change what a scan does.
        if (context == null) {
            context = DownloadManager.getInstance().getContext();
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("reason", reason);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("cm_download_service");
        thread.start();
        handler = new Handler(thread.getLooper());
        // Progress and results written by the threads change the rows: rescan to follow them.
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                scheduleScan();
            }
        };
        // Registered with descendants included, so a change to a single row URI also triggers a
        // rescan.
        getContentResolver().registerContentObserver(DownloadContract.contentUri, true, observer);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.market_download), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        DLogger.info(TAG, "start, reason " + (intent == null ? -1 : intent.getIntExtra("reason", -1)));
        scheduleScan();
        // The system does not recreate the service after a kill; a later startService call is
        // needed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The observer is removed before the thread quits, so no further change posts to a
        // finished looper.
        getContentResolver().unregisterContentObserver(observer);
        thread.quitSafely();
        super.onDestroy();
    }

    private void scheduleScan() {
        // Dropping a queued scan before posting means a burst of changes runs one scan, not one
        // per change.
        handler.removeCallbacks(scanTask);
        handler.post(scanTask);
    }

    private void scan() {
        long now = System.currentTimeMillis();
        // Network state is read once per pass, so every row in that pass is judged against the
        // same state.
        boolean hasNetwork = NetworkUtil2.isNetworkAvailable(this);
        boolean hasWifi = NetworkUtil2.isWifiConnected(this);
        boolean active = false;
        long wakeAt = Long.MAX_VALUE;
        Set<Integer> seen = new HashSet<>();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Cursor cursor = getContentResolver().query(DownloadContract.contentUri, null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    DownloadRecord row = readRecord(cursor);
                    // Checked on top of isAllowedToDownload, so a Wi-Fi-only row never starts on
                    // mobile data.
                    boolean onlyWifi = cursor.getInt(cursor.getColumnIndexOrThrow("only_wifi")) == 1;
                    seen.add(row.rowId);
                    DownloadRecord running = records.get(row.rowId);
                    if (running != null && running.inProgress) {
                        // The thread reads control (pause) and status (cancel) while it copies.
                        synchronized (running) {
                            // Only control and status are copied; the map entry is not replaced,
                            // so the thread keeps its own record for everything else.
                            running.control = row.control;
                            running.status = row.status;
                        }
                        active = true;
                    } else {
                        records.put(row.rowId, row);
                        if (row.isReadyToStart(now) && row.isAllowedToDownload(hasNetwork, hasWifi)
                                && (!onlyWifi || hasWifi)) {
                            // A 193 row whose retry time is still ahead only pulls the wake-up
                            // time earlier. For example, rows due at now+30 s and now+60 s set the
                            // alarm for now+30 s.
                            if (row.status == 193 && row.getRetryTime() > now) {
                                wakeAt = Math.min(wakeAt, row.getRetryTime());
                            } else {
                                // Set before the thread starts, so a scan triggered by the
                                // thread's first write sees the row as running and does not start
                                // it twice.
                                row.inProgress = true;
                                new DownloadThread(this, row).start();
                                active = true;
                            }
                        }
                    }
                    // Drawn from the fresh cursor row, so the progress shown is what the database
                    // holds, even for a running download.
                    updateNotification(nm, row);
                }
            } finally {
                cursor.close();
            }
        }
        // A running download whose row was deleted is cancelled.
        Iterator<Map.Entry<Integer, DownloadRecord>> it = records.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, DownloadRecord> entry = it.next();
            if (!seen.contains(entry.getKey())) {
                synchronized (entry.getValue()) {
                    // Set under the record's lock so a running thread, which reads status while
                    // copying, sees the cancel.
                    entry.getValue().status = 490;
                }
                nm.cancel(entry.getKey());
                // Removed through the iterator, since removing through the map during the loop
                // would throw ConcurrentModificationException.
                it.remove();
            }
        }
        // With nothing running, a waiting retry gets an RTC_WAKEUP alarm at that wall-clock time,
        // and the service then asks to stop.
        if (!active) {
            if (wakeAt != Long.MAX_VALUE) {
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // The wake-up intent carries no URI, so it is always the same PendingIntent and a
                // new alarm replaces any earlier one.
                am.set(AlarmManager.RTC_WAKEUP, wakeAt, receiverIntent("android.intent.action.cm_DOWNLOAD_WAKEUP", null));
            }
            // Stops only if lastStartId is still the most recent start id, as stopSelfResult
            // requires.
            stopSelfResult(lastStartId);
        }
    }

    /**
     * Column meanings as DownloadThread uses them: url is the download URL, entity the local file,
     * referer the Last-Modified value, description the extra JSON; method holds the retry delay
     * in its low 28 bits and the redirect count above them.
     */
    private static DownloadRecord readRecord(Cursor c) {
        // For example, method 0x30000BB8 gives a retry delay of 0xBB8 = 3000 and a redirect count
        // of 3; >>> keeps the count non-negative even when the top bit is set.
        int method = getInt(c, "method");
        // A missing column makes getColumnIndexOrThrow throw IllegalArgumentException out of scan,
        // after the finally block closes the cursor.
        return new DownloadRecord(getInt(c, "_id"), getString(c, "uri"), getInt(c, "no_integrity") == 1,
                getString(c, "hint"), ContentUris.withAppendedId(DownloadContract.contentUri, getInt(c, "_id")).toString(),
                getString(c, "_data"), getString(c, "referer"), getString(c, "mimetype"),
                getInt(c, "destination"), getInt(c, "visibility"), getInt(c, "control"), getInt(c, "status"),
                getInt(c, "numfailed"), method & 0x0FFFFFFF, method >>> 28, c.getLong(c.getColumnIndexOrThrow("lastmod")),
                getString(c, "notificationpackage"), getString(c, "notificationclass"),
                getString(c, "notificationextras"), getString(c, "cookiedata"), getString(c, "useragent"),
                getString(c, "title"), c.getLong(c.getColumnIndexOrThrow("total_bytes")),
                c.getLong(c.getColumnIndexOrThrow("current_bytes")), getString(c, "etag"),
                getInt(c, "no_system") == 1, getString(c, "extra"), getInt(c, "scanned") == 1,
                getInt(c, "otaupdate") == 1);
    }

    private static int getInt(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    private static String getString(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * Visibility 0 and 1 show a running download, 1 also its result; 2 and paused rows show
     * nothing. A result opens (or installs) the file on a tap, a failure retries; dismissing either
     * hides the row.
     */
    private void updateNotification(NotificationManager nm, DownloadRecord row) {
        boolean finished = DownloadContract.isFinishedStatus(row.status);
        // Cancelling here also clears a notification left from an earlier state, such as the
        // progress shown before a pause.
        if (row.visibility == 2 || row.control == 1 || (finished && !row.shouldNotify())) {
            nm.cancel(row.rowId);
            return;
        }
        Uri uri = ContentUris.withAppendedId(DownloadContract.contentUri, row.rowId);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        builder.setContentTitle(TextUtils.isEmpty(row.title) ? row.hint : row.title);
        if (!finished) {
            // Computed in long before the cast, so 2,500,000 of 10,000,000 bytes gives 25. An
            // unknown total of 0 or less shows an indeterminate bar instead.
            int percent = row.totalBytes > 0 ? (int) (row.currentBytes * 100 / row.totalBytes) : 0;
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentText(getString(R.string.notification_download_downloading_no_translate))
                    .setProgress(100, percent, row.totalBytes <= 0)
                    .setOngoing(true);
        } else if (DownloadContract.isSuccessStatus(row.status)) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentText(getString(R.string.notification_download_complete_no_translate))
                    .setContentIntent(receiverIntent("android.intent.action.cm_DOWNLOAD_OPEN", uri))
                    .setDeleteIntent(receiverIntent("android.intent.action.cm_DOWNLOAD_HIDE", uri))
                    .setAutoCancel(true);
        } else {
            builder.setSmallIcon(android.R.drawable.stat_notify_error)
                    .setContentText(getString(R.string.notification_download_failed_no_translate))
                    .setContentIntent(receiverIntent("android.intent.action.cm_DOWNLOAD_RETRY", uri))
                    .setDeleteIntent(receiverIntent("android.intent.action.cm_DOWNLOAD_HIDE", uri))
                    .setAutoCancel(true);
        }
        // Using the row id as the notification id makes each pass replace that row's previous
        // notification.
        nm.notify(row.rowId, builder.build());
    }

    private PendingIntent receiverIntent(String action, Uri uri) {
        Intent intent = new Intent(action, uri, this, DownloadReceiver.class);
        // Every request uses code 0, but each differs by action and row URI, so rows do not share
        // PendingIntents. FLAG_UPDATE_CURRENT refreshes an existing one, and FLAG_IMMUTABLE is
        // added from API 23.
        return PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
    }
}
