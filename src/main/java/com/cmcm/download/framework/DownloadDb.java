/*
 * Static helpers that read and write download rows through the ContentResolver at
 * DownloadContract.contentUri. The writers (insert, pause, resume, restart, setStatus,
 * setVisibility, updateValues) build ContentValues and target one row by its Uri. The readers
 * (queryAll, queryOne, queryByUri, queryByApkId) share one column projection and turn each cursor
 * row into a DownloadState through readDownloads. Most methods fall back to DownloadManager's
 * context when given null, and give null, false or a state built with 0 when no context or key is
 * available. pause and resume record a user action as a user_op value inside the row's JSON extra,
 * and updateAll later reads that value to pick rows to restart.
 */
package com.cmcm.download.framework;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.download.DownloadManager;
import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.model.DownloadState;
import com.cmcm.download.task.DownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadDb {

    /**
     * Returns the new row's Uri from the provider, or null when there is no context, request,
     * values or resolver. Every column written comes from request.toContentValues.
     */
    public static Uri insert(Context context, DownloadRequest request) {
        if (context == null) {
            context = DownloadManager.getInstance().getContext();
            if (context == null) {
                return null;
            }
        }
        if (request == null) {
            return null;
        }
        ContentValues values = request.toContentValues(context);
        if (values == null) {
            return null;
        }
        Uri uri = null;
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            uri = resolver.insert(DownloadContract.contentUri, values);
        }
        return uri;
    }

    /**
     * True only when the provider reports at least one row removed for this Uri.
     */
    public static boolean delete(Context context, Uri uri) {
        if (context == null) {
            context = DownloadManager.getInstance().getContext();
            if (context == null) {
                return false;
            }
        }
        if(uri == null){
            return false;
        }
        int result = context.getContentResolver().delete(uri, null, null);
        return result > 0;
    }


    /**
     * Writes control 1. readDownloads turns that into state 4 unless the row's status is special,
     * successful or an error.
     */
    public static void pause(Context context, Uri uri, boolean isUserPause) {
        if (context == null) {
            context = DownloadManager.getInstance().getContext();
            if (context == null) {
                return;
            }
        }
        if(uri == null){
            return;
        }
        ContentValues values = new ContentValues();
        values.put("control", 1);
        if (isUserPause) {
            // The user flag changes extra only when the row already has a non-empty extra;
            // otherwise only control is written.
            String extra = getExtra(context, uri);
            if (!TextUtils.isEmpty(extra)) {
                extra = DownloadUtils.putJsonInt(extra, "user_op", 1);
                values.put("extra", extra);
            }
            // XXX 用户暂停下载，记录 user_op = 1
        }
        // The row Uri is the target and there is no selection, so the update is aimed at that
        // single row.
        context.getContentResolver().update(uri, values, null, null);
    }


    /**
     * Putting control back to 0 keeps readDownloads out of its control == 1 branch for this row.
     * Status is set to 190 and only_wifi takes the new flag.
     */
    public static void resume(Context context, Uri uri, boolean isOnlyWifi, boolean isUserDown) {
        if (context == null) {
            context = DownloadManager.getInstance().getContext();
        }
        if(context == null){
            return;
        }
        if(uri == null){
            return;
        }
        ContentValues values = new ContentValues();
        values.put("control", 0);
        values.put("only_wifi", isOnlyWifi);
        values.put("status", 190);
        // Same rule as pause: user_op 2 is written only if the row already carries a non-empty
        // extra.
        if (isUserDown) {
            String extra = getExtra(context, uri);
            if (!TextUtils.isEmpty(extra)) {
                extra = DownloadUtils.putJsonInt(extra, "user_op", 2);
                values.put("extra", extra);
            }
            // XXX 用户恢复下载，记录 user_op = 2
        }
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Like resume but leaves only_wifi and extra alone. It writes only control 0 and status 190,
     * so the row keeps its user_op and Wi-Fi setting.
     */
    public static void restart(Context context, Uri uri) {
        if (context == null) {
            context = DownloadManager.getInstance().getContext();
        }
        if(context == null){
            return;
        }
        if(uri == null){
            return;
        }

        ContentValues values = new ContentValues();
        values.put("control", 0);
        // 重新下载
        values.put("status", 190);
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Any status value is written unchecked, and the log line reports the value written.
     */
    public static void setStatus(Context context, Uri uri, int status) {
        if (context == null) {
            context = DownloadManager.getInstance().getContext();
        }
        if(context == null){
            return;
        }
        if(uri == null){
            return;
        }

        ContentValues values = new ContentValues();
        values.put("status", status);
        context.getContentResolver().update(uri, values, null, null);
        Log.i("GMDLDMGR", String.format("DownloadDBProxy.setItemStatus : %d", status));
    }

    /**
     * readDownloads treats only visibility 0 as shown; any other value reads back as hidden.
     */
    public static void setVisibility(Context context, Uri uri, int visibility) {
        if (context == null) {
            context = DownloadManager.getInstance().getContext();
        }
        if(context == null){
            return;
        }
        if(uri == null){
            return;
        }
        ContentValues values = new ContentValues();
        values.put("visibility", visibility);
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Reads every row with checkFile false, so no rows are deleted here. Returns null on a missing
     * context, an empty result or any thrown error, never an empty list.
     */
    public static List<DownloadState> queryAll(Context context) {
        if (context == null) {
            context = DownloadManager.getInstance().getContext();
            if (context == null) {
                return null;
            }
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(DownloadContract.contentUri, projection(),
                            null, null, null);
            return readDownloads(cursor, false);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        } finally {
            // The cursor is closed in finally after readDownloads has copied every row into
            // DownloadState objects.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Column list shared by all queries. readDownloads looks up each of these names, so the two
     * lists must change together.
     */
    private static String[] projection() {
        return new String[]{
                "_id",
                "current_bytes",
                "total_bytes",
                "_data",
                "control",
                "status",
                "extra",
                "title",
                "apkid",
                "uri",
                "mimetype",
                "visibility",
                "only_wifi",
        };
    }


    /**
     * Turns every cursor row into a DownloadState. A null cursor or zero rows gives null rather
     * than an empty list.
     */
    private static List<DownloadState> readDownloads(Cursor cursor, boolean checkFile) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        List<DownloadState> downloads = new ArrayList<>(cursor.getCount());
        List<Uri> inValidUris = new ArrayList<>();
        while (cursor.moveToNext()) {
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            long max = cursor.getLong(cursor.getColumnIndex("total_bytes"));
            long current = cursor.getLong(cursor.getColumnIndex("current_bytes"));
            // The row Uri is rebuilt from _id, so pause, resume and the other writers can later
            // target exactly this row.
            Uri uri = ContentUris.withAppendedId(DownloadContract.contentUri, id);
            String path = cursor.getString(cursor.getColumnIndex("_data"));
            int control = cursor.getInt(cursor.getColumnIndex("control"));
            String extra = cursor.getString(cursor.getColumnIndex("extra"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String fileKey = cursor.getString(cursor.getColumnIndex("apkid"));
            String url = cursor.getString(cursor.getColumnIndex("uri"));
            String mime = cursor.getString(cursor.getColumnIndex("mimetype"));
            boolean visible = false;
            // Only visibility 0 counts as visible.
            if (cursor.getInt(cursor.getColumnIndex("visibility")) == 0) {
                visible = true;
            }
            //是否仅在Wifi下下载
            boolean isOnlyWifi = cursor.getInt(cursor.getColumnIndexOrThrow("only_wifi")) == 1;

            // With checkFile, rows whose recorded path no longer exists on disk are queued for
            // deletion, yet they are still added to the returned list.
            if (!TextUtils.isEmpty(path) && checkFile) {
                File file = new File(path);
                if (!file.exists()) {
                    inValidUris.add(uri);
                }
            }
            DownloadState state;
            // Branch order decides the state. Special, success and error statuses win over
            // control, and control 1 wins over a waiting status and status 192. Example: a row
            // with control 1 and a waiting status gives state 4, not 7. The same row with an error
            // status gives state 5 with the status as its code.
            if (DownloadContract.isSpecialStatus(status)) {
                state = new DownloadState(8);

            } else if (DownloadContract.isSuccessStatus(status)) {
                state = new DownloadState(3)
                        .withUriAndPath(uri, path);
            } else if (DownloadContract.isErrorStatus(status)) {
                state = new DownloadState(5)
                        .withUri(uri)
                        .withCode(status);

            } else if (control == 1) {
                state = new DownloadState(4)
                        .withUriAndProgress(uri, current, max);

            } else if (DownloadContract.isWaitingStatus(status)) {
                state = new DownloadState(7)
                        .withUriAndProgress(uri, current, max);

            } else if (192 == status) {
                // 正在下载
                state = new DownloadState(1)
                        .withUriAndProgress(uri, current, max);

            } else {
                // Any row not matched above, with control other than 1, becomes state 2.
                state = new DownloadState(2)
                        .withUriAndProgress(uri, current, max);

            }
            // These setters run after every branch, so even state 8 rows carry byte counts, Uri,
            // URL and extra.
            state.setTotalBytes(max);
            state.setLoadedBytes(current);
            state.setExtra(extra);
            state.setTitle(title);
            state.setFileKey(fileKey);
            state.withUri(uri);
            state.setUrl(url);
            state.setShowNotify(visible);
            // Three DownloadState fields carry columns: enabled holds only_wifi, attempts holds
            // the raw status and message holds the MIME type. updateAll and DownloadObserver read
            // them this way.
            state.enabled = isOnlyWifi;// 是否只在wifi下下载
            state.attempts = status;// 状态
            state.message = mime;// MIME 类型

            downloads.add(state);
        }

        // Deletions run only after every row has been read, and they use DownloadManager's context
        // rather than the caller's.
        for (Uri uri : inValidUris){
            delete(DownloadManager.getInstance().getContext(), uri);
        }

        return downloads;
    }


    /**
     * Unlike the other readers there is no DownloadManager fallback, so a null context gives null.
     * Otherwise it returns the first row read from the given Uri, or null when there is none or an
     * error is thrown.
     */
    public static DownloadState queryOne(Context context, Uri uri, boolean checkFile) {
        if(context == null){
            return null;
        }
        Cursor cursor = null;
        try {
            cursor
                    = context.getContentResolver()
                    .query(uri, projection(), null, null, null);
            List<DownloadState> downloads = readDownloads(cursor, checkFile);
            if (downloads != null && downloads.size() != 0) {
                return downloads.get(0);
            } else {
                return null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Matches the uri column only, because apkid is passed as an empty string.
     */
    public static DownloadState queryByUri(Context context, String uri, boolean checkFile) {
        return queryByUriOrApkId(context, uri, "", checkFile);
    }

    public static DownloadState queryByApkId(Context context, String apkId, boolean checkFile) {
        return queryByUriOrApkId(context, "", apkId, checkFile);
    }

    /**
     * A missing context, both keys empty, no match or a thrown error all give new
     * DownloadState(0), never null. Example: uri "" with id "x" selects "apkid = ?" with ["x"].
     */
    private static DownloadState queryByUriOrApkId(Context context, String uri, String id, boolean checkFile) {
        if (context == null) {
            context = DownloadManager.getInstance().getContext();
            if (context == null) {
                return new DownloadState(0);
            }
        }
        if (TextUtils.isEmpty(id) && TextUtils.isEmpty(uri)) {
            return new DownloadState(0);
        }
        String selection;
        String[] selectionArgs;
        if (!TextUtils.isEmpty(uri) && TextUtils.isEmpty(id)) {
            selectionArgs = new String[]{uri};
            selection = "uri = ?";

        } else if (!TextUtils.isEmpty(id) && TextUtils.isEmpty(uri)) {
            selectionArgs = new String[]{id};
            selection = "apkid = ?";

        } else {
            selectionArgs = new String[]{id, uri};
            selection = "apkid=? and uri=? ";
        }
        Cursor cursor = null;
        try {
            cursor
                    = context.getContentResolver()
                    .query(DownloadContract.contentUri, projection(),
                            selection, selectionArgs, null);
            List<DownloadState> downloads = readDownloads(cursor, checkFile);
            if (downloads != null && downloads.size() > 0) {
                return downloads.get(0);
            } else {
                return new DownloadState(0);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return new DownloadState(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * With true, each row not in state 3 is resumed with its own stored Wi-Fi flag (read back
     * through enabled), and user_op 2 is recorded. With false, only rows whose extra holds user_op
     * 2 are restarted.
     */
    public static void updateAll(Context context, boolean isOnlyWifi) {
        List<DownloadState> downloads = queryAll(context);
        if (downloads == null) {
            return;
        }
        for (DownloadState state : downloads) {
            // A null entry ends the whole method, not just this item.
            if (state == null) {
                return;
            }
            if (state.getState() == 3) {
                // XXX 下载成功的忽略
                continue;
            }
            if (isOnlyWifi) {
                // 恢复所有未成功的下载
                resume(context, state.getUri(), state.enabled, true);
            } else {
                // 只重新开始 user_op 为 2 的下载
                if (isUserCancelled(state)) {
                    restart(context, state.getUri());
                }
            }
        }
    }

    /**
     * True only when extra parses to user_op 2, the value resume writes for a user action. A
     * missing key defaults to -1 and gives false.
     */
    private static boolean isUserCancelled(DownloadState state) {
        if (state == null || TextUtils.isEmpty(state.getExtra())) {
            return false;
        }
        int userOp = DownloadUtils.getJsonInt(state.getExtra(), "user_op", -1);
        return userOp == 2;
    }

    /**
     * Pauses every row returned by queryAll; no state is skipped here, finished rows included.
     */
    public static void refreshAll(Context context, boolean isUserPause) {
        List<DownloadState> downloads = queryAll(context);
        if (downloads == null) {
            return;
        }
        for (DownloadState state : downloads) {
            if (state == null) {
                return;
            }
            pause(context, state.getUri(), isUserPause);
        }

    }

    /**
     * Reads the row through queryOne without the file check, so it never triggers deletions.
     */
    public static String getExtra(Context context, Uri uri) {
        if (context == null) {
            context = DownloadManager.getInstance().getContext();
        }
        if (context == null) {
            return null;
        }
        if (uri == null) {
            return null;
        }
        DownloadState state = queryOne(context, uri, false);
        if (state == null) {
            return null;

        } else {
            return state.getExtra();

        }
    }

    /**
     * No DownloadManager fallback. True means the update was issued, not that a row changed,
     * because the update count is not checked.
     */
    public static boolean updateValues(Context context, Uri uri, ContentValues values) {
        if (context == null) {
            return false;
        }
        if (uri == null) {
            return false;
        }
        if(values == null){
            return false;
        }

        context.getContentResolver().update(uri, values, null, null);
        return true;
    }

}
