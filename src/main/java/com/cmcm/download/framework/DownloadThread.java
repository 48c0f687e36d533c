/*
 * Downloads one record's URL over HTTP into a local file with OkHttp, resumes from a partial file
 * when there is one, and writes progress and the final status back to the downloads content
 * provider through DownloadDb. run prepares the shared fields and a wake lock, lets resumeFromFile
 * settle the start offset or finish at once, then enqueues a request whose callback does the rest
 * on OkHttp's thread. handleResponse screens each response and may re-issue the request or end the
 * download. readResponseHeaders picks the output file, and downloadSegment streams the body while
 * keeping its offset in a side cache file. Most outcomes end in finishDownload, which releases the
 * wake lock, deletes or syncs the file and calls updateDatabase with the status, filePath, url and
 * retry fields built up along the way.
 */
package com.cmcm.download.framework;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.model.DownloadRecord;
import com.cmcm.download.model.OutputFile;
import com.cmcm.download.task.AppInitializer;
import com.cmcm.download.task.DLogger;
import com.cmcm.download.task.DownloadConfig;
import com.cmcm.download.task.DownloadUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class DownloadThread extends Thread {
    private static String TAG = "DownloadThread2";
    private String acceptRanges;
    /**
     * Fixed at 1, so downloadInSegments and deleteCacheFiles each handle a single segment with tid
     * 0.
     */
    private final int threadCount = 1;
    private Context context;
    private String contentDisposition;
    private String contentLength;
    private String contentLocation;
    /**
     * Bytes in the output file so far, counting a resumed prefix. It is the Range start and is
     * compared with Content-Length at end of stream. It is an int, so it can only count up to
     * Integer.MAX_VALUE.
     */
    private int currentBytes;
    private DownloadRecord downloadInfo;
    private String etag;
    private String filePath;
    /**
     * Together with lastNotifiedBytes, this throttles the current_bytes writes in downloadSegment.
     */
    private long lastNotifyTime;
    private int lastNotifiedBytes;
    private String lastModified;
    private String mimeType;
    private boolean madeProgress;
    private File partFile;
    /**
     * Seeded from the record and incremented for each resolved Location. updateDatabaseValues
     * packs it into the "method" column.
     */
    private int redirectCount;
    private boolean retryLater = false;
    /**
     * After parseRetryAfter has run, this holds milliseconds rather than seconds.
     * updateDatabaseValues packs it into the low bits of "method".
     */
    private int retryAfterSeconds = 0;
    /**
     * The status handed to updateDatabase. Each stage overwrites it, so the last stage to run
     * decides what is stored.
     */
    private int status = 491;
    /**
     * Set once resumeFromFile accepts a partial file. It decides whether Range and conditional
     * headers are sent, which response code is expected (206 or 200) and whether
     * readResponseHeaders re-reads headers.
     */
    private boolean resuming = false;
    private String transferEncoding;
    private Uri uri;
    private String url;
    private PowerManager.WakeLock wakeLock;

    /**
     * Only stores the context and the record. prepare sets the download fields again when run
     * starts.
     */
    public DownloadThread(Context context, DownloadRecord info) {
        this.lastNotifiedBytes = 0;
        this.acceptRanges = null;
        this.contentDisposition = null;
        this.contentLength = null;
        this.contentLocation = null;
        this.etag = null;
        this.transferEncoding = null;
        this.lastModified = null;
        this.partFile = null;
        this.currentBytes = 0;
        this.wakeLock = null;
        this.madeProgress = false;
        this.url = null;
        this.lastNotifyTime = 0L;
        this.context = context;
        this.downloadInfo = info;
        this.lastNotifiedBytes = 0;
    }

    private void prepare() {
        Uri uri = ContentUris.withAppendedId(DownloadContract.contentUri, this.downloadInfo.rowId);
        // Writes status 194 to the row before any network work, so the row changes even if the
        // download then finishes at once.
        DownloadDb.setStatus(this.context, uri, 194);
        // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND. It applies to this thread only; the
        // response handling runs on OkHttp's dispatcher thread.
        android.os.Process.setThreadPriority(10);
        // A partial wake lock keeps the CPU running until finishDownload releases it.
        this.wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppDownloadManager");
        this.wakeLock.acquire();
        this.filePath = this.downloadInfo.entity;
        this.redirectCount = this.downloadInfo.redirectCount;
        this.url = this.downloadInfo.url;
        // This is null when the record has no MIME type; readResponseHeaders then takes it from
        // Content-Type.
        this.mimeType = parseMimeType(this.downloadInfo.mimeType);
        this.uri = Uri.parse(DownloadContract.contentUri + "/" + this.downloadInfo.rowId);
        this.currentBytes = 0;
        // Empty validators make hasChangedValidators ignore them until resumeFromFile loads the
        // stored ETag and Last-Modified.
        this.lastModified = "";
        this.etag = "";
        this.downloadInfo.inProgress = true;
    }

    @Override
    public void run() {
        DLogger.info(TAG, String.format("enter DownloadThread.run(), pkgName:%s, URL:%s", this.downloadInfo.referer, this.downloadInfo.url));
        // An empty URL returns before prepare, so no wake lock is taken and the row status is left
        // as it was.
        if (TextUtils.isEmpty(this.downloadInfo.url)) {
            DLogger.error(TAG, "mInfo.mUri is null.");
            return;
        }
        prepare();
        // True means resumeFromFile has already finished the download, so no request is sent.
        if (resumeFromFile()) {
            return;
        }
        // enqueue returns at once, so run ends and this thread exits while the callback continues
        // the download.
        sendRequest(true);
    }

    /**
     * shouldCheckETag is true only from run. The re-issues after a 304, after changed validators
     * or after a redirect pass false, so the conditional headers go out at most once.
     */
    private void sendRequest(boolean shouldCheckETag) {
        Request.Builder builder = new Request.Builder().url(this.url);
        if (this.downloadInfo.cookieData != null) {
            builder.header("Cookie", this.downloadInfo.cookieData);
        }
        if (this.resuming) {
            if (shouldCheckETag) {
                String etag = this.etag;
                if (etag != null) {
                    builder.header("If-None-Match", etag);
                }
                String lastModified = this.lastModified;
                if (lastModified != null) {
                    builder.header("If-Modified-Since", lastModified);
                }
            }
            // Example: after resuming from a 1048576-byte file this sends "bytes=1048576-".
            // resetDownload clears resuming, so a restarted request carries no Range.
            builder.header("RANGE", "bytes=" + this.currentBytes + "-");
        }
        // A new OkHttpClient is built for every call, redirects included.
        new OkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // false means handleResponse either re-issued the request or already called
                // finishDownload, so only the body is closed here. Calling finishDownload again
                // would release and update twice.
                if (!DownloadThread.this.handleResponse(response.headers(), response.code())) {
                    DownloadThread.this.closeQuietly(response.body());
                    return;
                }
                try {
                    try {
                        // A false return still passes through the finally block, so finishDownload
                        // runs with the status readResponseHeaders set, for example 411.
                        if (!DownloadThread.this.readResponseHeaders(response.headers())) {
                            return;
                        }
                        DownloadThread.this.downloadInSegments(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    Log.d(DownloadThread.TAG, "onResponse finally ");
                    DownloadThread.this.closeQuietly(response.body());
                    DownloadThread.this.finishDownload();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(DownloadThread.TAG, "IOException trying to execute request for " + DownloadThread.this.downloadInfo.url + " : " + e);
                DownloadThread.this.onExecuteFailed();
                DownloadThread.this.finishDownload();
            }
        });
    }

    /**
     * Returns true when a stored non-empty ETag or Last-Modified differs from the response's
     * value. A missing header counts as different, because get returns null. Example: stored "v1"
     * and response "v2" give true. Empty stored values never trigger this, so fresh downloads
     * pass. Null headers count as changed.
     */
    private boolean hasChangedValidators(Headers headers) {
        if (headers == null) {
            return true;
        }
        String eTag = headers.get("ETag");
        if (!TextUtils.isEmpty(this.etag) && !this.etag.equals(eTag)) {
            return true;
        }
        String lastMod = headers.get("Last-Modified");
        return !TextUtils.isEmpty(this.lastModified) && !this.lastModified.equals(lastMod);
    }

    /**
     * The checks run in a fixed order: 304 on resume, then changed validators, then the 503 retry
     * window, then redirects, then the final code check. It returns true only for 200 on a fresh
     * download or 206 on a resume, so only those reach readResponseHeaders.
     */
    private boolean handleResponse(Headers headers, int statusCode) {
        if (headers == null) {
            return false;
        }
        DLogger.debug(TAG, "response code = " + statusCode + "; continueDownload = " + this.resuming);
        // A 304 means the partial file still matches. The request goes out again without
        // conditional headers, so the server answers with the byte range.
        if (this.resuming && statusCode == 304) {
            sendRequest(false);
            return false;
        } else if (hasChangedValidators(headers)) {
            // Changed validators discard the partial file and cache files, then restart from byte
            // 0 without a Range.
            resetDownload();
            sendRequest(false);
            return false;
        } else if (statusCode != 503 || this.downloadInfo.numFailed >= 5) {
            if (statusCode == 301 || statusCode == 302 || statusCode == 303 || statusCode == 307) {
                if (handleRedirect(headers)) {
                    sendRequest(false);
                    return false;
                } else {
                    finishDownload();
                    return false;
                }
            }
            // Example: a 200 while resuming means the server ignored the Range. The partial file
            // is then dropped and setStatusFromCode records 412.
            if ((!this.resuming && statusCode != 200) || (this.resuming && statusCode != 206)) {
                setStatusFromCode(statusCode);
                resetDownload();
                finishDownload();
                return false;
            }
            return true;
        } else {
            parseRetryAfter(headers);
            finishDownload();
            return false;
        }
    }

    /**
     * deleteCacheFiles must run before filePath is cleared, because getDownloadDirectory derives
     * the folder from filePath. Clearing it first would search the default Downloads folder
     * instead. readResponseHeaders assigns a new path later.
     */
    private void resetDownload() {
        this.resuming = false;
        this.etag = "";
        this.lastModified = "";
        this.currentBytes = 0;
        this.lastNotifiedBytes = 0;
        deleteCacheFiles();
        if (TextUtils.isEmpty(this.filePath)) {
            return;
        }
        File file = new File(this.filePath);
        if (file.exists()) {
            file.delete();
        }
        this.filePath = "";
    }

    private boolean readResponseHeaders(Headers headers) {
        if (headers == null) {
            return false;
        }
        // On a resume the headers are not re-read. The stored validators and the contentLength
        // taken from the record stay in use.
        if (this.resuming) {
            return true;
        }
        this.acceptRanges = headers.get("Accept-Ranges");
        this.contentDisposition = headers.get("Content-Disposition");
        this.contentLocation = headers.get("Content-Location");
        if (this.mimeType == null) {
            this.mimeType = parseMimeType(headers.get("Content-Type"));
        }
        this.etag = headers.get("ETag");
        this.lastModified = headers.get("Last-Modified");
        this.transferEncoding = headers.get("Transfer-Encoding");
        // With any Transfer-Encoding present, Content-Length is ignored and contentLength stays
        // null.
        if (this.transferEncoding == null) {
            this.contentLength = headers.get("Content-Length");
        } else if (DownloadConfig.ENABLED) {
            Log.v(TAG, "ignoring content-length because of xfer-encoding");
        }
        Log.v(TAG, "Accept-Ranges: " + this.acceptRanges);
        Log.v(TAG, "Content-Disposition: " + this.contentDisposition);
        Log.v(TAG, "Content-Length: " + this.contentLength);
        Log.v(TAG, "Content-Location: " + this.contentLocation);
        Log.v(TAG, "Content-Type: " + this.mimeType);
        Log.v(TAG, "ETag: " + this.etag);
        Log.v(TAG, "Transfer-Encoding: " + this.transferEncoding);
        Log.v(TAG, "Last-Modified: " + this.lastModified);
        boolean noSizeError = false;
        // When integrity is required (noIntegrity false), a response with no length is only
        // accepted if it is chunked. Otherwise the status is 411 and onResponse's finally block
        // ends the download.
        if (!this.downloadInfo.noIntegrity && this.contentLength == null) {
            String transferEncoding = this.transferEncoding;
            if (transferEncoding == null || !transferEncoding.equalsIgnoreCase("chunked")) {
                noSizeError = true;
            }
        }
        if (noSizeError) {
            this.status = 411;
            return false;
        }
        // Stays 0 when there is no Content-Length, and that 0 is what createOutputFile receives.
        int contentLength = 0;
        OutputFile out = null;
        try {
            Context context = this.context;
            String originalUrl = this.downloadInfo.url;
            String hint = this.downloadInfo.hint;
            String contentDisposition = this.contentDisposition;
            String contentLocation = this.contentLocation;
            String mimeType = this.mimeType;
            int destination = this.downloadInfo.destination;
            String contentLengthHeader = this.contentLength;
            if (contentLengthHeader != null) {
                contentLength = Integer.parseInt(contentLengthHeader);
            }
            out = DownloadUtils.createOutputFile(context, originalUrl, hint, contentDisposition, contentLocation, mimeType, destination, contentLength);
        } catch (FileNotFoundException e) {
            this.status = 563;
            e.printStackTrace();
        }
        if (out.stream == null) {
            this.status = out.status;
            return false;
        }
        try {
            // Only the chosen path is kept. downloadSegment reopens the file with
            // RandomAccessFile.
            out.stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.filePath = out.path;
        if (DownloadConfig.ENABLED) {
            Log.v(TAG, "writing " + this.downloadInfo.url + " to " + this.filePath);
        }
        ContentValues values = new ContentValues();
        values.put("_data", this.filePath);
        String etag = this.etag;
        if (etag != null) {
            values.put("etag", etag);
        }
        String lastModified = this.lastModified;
        if (lastModified != null) {
            // Last-Modified is stored in the "referer" column, and resumeFromFile reads
            // downloadInfo.referer back as lastModified.
            values.put("referer", lastModified);
        }
        String mimeType = this.mimeType;
        if (mimeType != null) {
            values.put("mimetype", mimeType);
        }
        String contentLengthHeader = this.contentLength;
        // -1 marks an unknown size. resumeFromFile treats a totalBytes of -1 as having no stored
        // length.
        values.put("total_bytes", Integer.valueOf(contentLengthHeader != null ? Integer.parseInt(contentLengthHeader) : -1));
        DownloadDb.updateValues(this.context, this.uri, values);
        return true;
    }

    /**
     * Redirect codes handleResponse does not follow, such as 300, 305 or 308, become 493. A 200
     * while resuming becomes 412, unless isErrorStatus already accepts the code. Any other code
     * becomes 494.
     */
    private void setStatusFromCode(int statusCode) {
        if (DownloadContract.isErrorStatus(statusCode)) {
            this.status = statusCode;
        } else if (statusCode >= 300 && statusCode < 400) {
            this.status = 493;
        } else if (this.resuming && statusCode == 200) {
            this.status = 412;
        } else {
            this.status = 494;
        }
    }

    /**
     * Always sets status 193 and retryLater. If Retry-After is not numeric, parseInt throws before
     * the assignment, so retryAfterSeconds keeps its previous value, which starts at 0.
     */
    private void parseRetryAfter(Headers headers) {
        this.status = 193;
        this.retryLater = true;
        String retryAfter = headers.get("Retry-After");
        if (retryAfter != null) {
            try {
                if (DownloadConfig.ENABLED) {
                    Log.v(TAG, "Retry-After :" + retryAfter);
                }
                this.retryAfterSeconds = Integer.parseInt(retryAfter);
                int seconds = this.retryAfterSeconds;
                // Examples: "10" is raised to 30, jitter of 0 to 30 is added, and the result is
                // 30000 to 60000 ms. "100000" is capped at 86400, giving 86400000 to 86430000 ms.
                // "-5" gives 0 with no conversion.
                if (seconds < 0) {
                    this.retryAfterSeconds = 0;
                } else {
                    // clamp, add jitter and convert to milliseconds
                    if (seconds < 30) {
                        this.retryAfterSeconds = 30;
                    } else if (seconds > 86400) {
                        this.retryAfterSeconds = 86400;
                    }
                    this.retryAfterSeconds += DownloadUtils.random.nextInt(31);
                    this.retryAfterSeconds *= 1000;
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    private boolean handleRedirect(Headers headers) {
        String location = headers.get("Location");
        if (location != null) {
            if (DownloadConfig.ENABLED) {
                Log.v(TAG, "Location :" + location);
            }
            try {
                this.url = new URI(this.url).resolve(new URI(location)).toString();
                this.redirectCount++;
            } catch (URISyntaxException e) {
                if (DownloadConfig.ENABLED) {
                    Log.d(TAG, "Couldn't resolve redirect URI " + location + " for " + this.downloadInfo.url);
                }
                this.status = 400;
                return false;
            }
        } else {
            this.status = 493;
            return false;
        }
        return true;
    }

    private void finishDownload() {
        DLogger.info(TAG, String.format("enter DownloadThread.run finally. bReEntryNoNotify:%b", Boolean.valueOf(this.skipNotify)));
        // inProgress is cleared and the wake lock is released before the skipNotify check, so both
        // happen even when the database update is skipped. Nulling the lock means a later call
        // does not release it twice.
        this.downloadInfo.inProgress = false;
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null) {
            wakeLock.release();
            this.wakeLock = null;
        }
        if (this.skipNotify) {
            return;
        }
        if (this.filePath != null) {
            // An error status deletes the file and nulls the path, so updateDatabase stores a null
            // _data.
            if (DownloadContract.isErrorStatus(this.status)) {
                new File(this.filePath).delete();
                this.filePath = null;
            } else if (DownloadContract.isSuccessStatus(this.status)) {
                FileOutputStream fos = null;
                try {
                    // Opening in append mode leaves the contents as they are. The fd sync pushes
                    // the written bytes to storage before success is recorded.
                    fos = new FileOutputStream(this.filePath, true);
                    fos.getFD().sync();
                } catch (FileNotFoundException e) {
                    Log.w(TAG, "file " + this.filePath + " not found: " + e);
                } catch (SyncFailedException e) {
                    Log.w(TAG, "file " + this.filePath + " sync failed: " + e);
                } catch (IOException e) {
                    Log.w(TAG, "IOException trying to sync " + this.filePath + ": " + e);
                } catch (RuntimeException e) {
                    Log.w(TAG, "exception while syncing file: ", e);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        updateDatabase(this.status, this.retryLater, this.retryAfterSeconds, this.redirectCount, this.madeProgress, this.filePath, this.url, this.mimeType, this.downloadInfo.otaUpdate);
    }

    private boolean skipNotify = false;

    /**
     * OkHttp reports contentLength as -1 when the size is unknown. With threadCount 1 the loop
     * runs once, and the i == 0 branch sets end to fileSize - 1. Example: fileSize 1000 gives
     * start 0 and end 999. An IOException from opening the files is only printed, and onResponse's
     * finally block then finishes the download.
     */
    private void downloadInSegments(Response response) {
        try {
            long fileSize = response.body().contentLength();
            this.partFile = new File(this.filePath);
            long part = fileSize / this.threadCount;
            for (int i = 0; i < this.threadCount; i++) {
                long start = i * part;
                long end = (part * (i + 1)) - 1;
                if (i == 0) {
                    end = fileSize - 1;
                }
                downloadSegment(start, end, i, response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only after it has called finishDownload itself. Otherwise it returns false with
     * resuming and currentBytes set, or with the download reset to byte 0.
     */
    private boolean resumeFromFile() {
        if (this.filePath != null) {
            if (!DownloadUtils.isInDownloadFolder(this.filePath, this.context)) {
                // A stored path outside the download folder ends the download with 562, without
                // touching the file.
                this.status = 562;
                finishDownload();
                return true;
            }
            File file = new File(this.filePath);
            if (file.exists()) {
                long fileLength = file.length();
                // An empty partial file is deleted and the download starts fresh;
                // readResponseHeaders chooses a new path.
                if (fileLength == 0) {
                    file.delete();
                    this.filePath = null;
                } else {
                    this.currentBytes = (int) fileLength;
                    // Example: totalBytes 5000 and a 5000-byte file give status 200 without any
                    // network request.
                    if (this.downloadInfo.totalBytes > 0 && this.currentBytes >= this.downloadInfo.totalBytes) {
                        this.status = 200;
                        this.skipNotify = false;
                        DLogger.info(TAG, String.format("exit DownloadThread.run. finalStatus:%d, total:%d, sofar:%d", Integer.valueOf(this.status), Long.valueOf(this.downloadInfo.totalBytes), Integer.valueOf(this.currentBytes)));
                        finishDownload();
                        return true;
                    }
                    if (this.downloadInfo.totalBytes != -1) {
                        this.contentLength = Long.toString(this.downloadInfo.totalBytes);
                    }
                    // The stored validators are restored so the first request can send
                    // If-None-Match and If-Modified-Since.
                    this.etag = this.downloadInfo.etag;
                    this.lastModified = this.downloadInfo.referer;
                    this.resuming = true;
                }
            } else {
                resetDownload();
            }
        } else {
            resetDownload();
        }
        // Starting the throttle at the resume point means the first progress write needs more than
        // 4096 new bytes.
        this.lastNotifiedBytes = this.currentBytes;
        return false;
    }

    /**
     * Runs at end of stream. It always saves current_bytes, and when the length is unknown it also
     * sets total_bytes to currentBytes. Example: Content-Length "1000" with currentBytes 1000
     * gives 200. With 900 it goes down the ladder: 411 when integrity is required and there is no
     * ETag, 193 when the network is down, 193 with retryLater below 5 failures, and 566 otherwise.
     */
    private void verifyContentLength() {
        ContentValues values = new ContentValues();
        values.put("current_bytes", Integer.valueOf(this.currentBytes));
        if (this.contentLength == null) {
            values.put("total_bytes", Integer.valueOf(this.currentBytes));
        }
        DownloadDb.updateValues(this.context, this.uri, values);
        String contentLength = this.contentLength;
        if (contentLength != null && this.currentBytes != Integer.parseInt(contentLength)) {
            // this.etag is null only when the server sent no ETag or the record stored none.
            // prepare and resetDownload use the empty string instead.
            if (!this.downloadInfo.noIntegrity && this.etag == null) {
                Log.d(TAG, "mismatched content length " + this.downloadInfo.url);
                this.status = 411;
                return;
            } else if (!DownloadUtils.isNetworkAvailable(this.context)) {
                this.status = 193;
                return;
            } else if (this.downloadInfo.numFailed < 5) {
                this.status = 193;
                this.retryLater = true;
                return;
            } else {
                Log.v(TAG, "closed socket for " + this.downloadInfo.url);
                this.status = 566;
                return;
            }
        }
        this.status = 200;
    }

    /**
     * current_bytes is saved first, so the partial progress survives for a later resume.
     * Boolean.valueOf is true only for "true", ignoring case, so a missing flag counts as false.
     * The ladder then gives 412, 193, 193 with retryLater, or 565.
     */
    private void onReadError(IOException e) {
        String suffix = DownloadUtils.isNetworkAvailable(this.context) ? " Net Up" : " Net Down";
        DLogger.info("GMDLDMGR", "Read Failed " + this.downloadInfo.rowId + suffix);
        ContentValues values = new ContentValues();
        values.put("current_bytes", Integer.valueOf(this.currentBytes));
        DownloadDb.updateValues(this.context, this.uri, values);
        if (!Boolean.valueOf(DownloadUtils.getJsonString(this.downloadInfo.description, "force_resume_download"))
                && !this.downloadInfo.noIntegrity && this.etag == null) {
            Log.v(TAG, "download IOException for " + this.downloadInfo.url + " : " + e);
            this.status = 412;
        } else if (!DownloadUtils.isNetworkAvailable(this.context)) {
            this.status = 193;
        } else if (this.downloadInfo.numFailed < 5) {
            this.status = 193;
            this.retryLater = true;
        } else {
            Log.v(TAG, "download IOException for " + this.downloadInfo.url + " : " + e);
            this.status = 565;
        }
    }

    /**
     * Returns the parent of filePath when it contains a slash. Otherwise it falls back to the
     * app's external Downloads folder, taking the context from AppInitializer when none was given.
     * It returns null when neither is available, and callers then skip their file work.
     */
    private String getDownloadDirectory() {
        int slashIndex;
        if (!TextUtils.isEmpty(this.filePath) && (slashIndex = this.filePath.lastIndexOf("/")) != -1) {
            return this.filePath.substring(0, slashIndex);
        }
        if (this.context == null) {
            this.context = AppInitializer.getAppContext();
        }
        Context context = this.context;
        if (context == null) {
            return null;
        }
        File cacheDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (cacheDir == null) {
            return null;
        }
        return cacheDir.getPath();
    }

    public void deleteCacheFiles() {
        for (int i = 0; i < this.threadCount; i++) {
            String downloadDirectory = getDownloadDirectory();
            if (!TextUtils.isEmpty(downloadDirectory)) {
                // Example: tid 0 maps to "thread0_" + fileNameFromUrl(hint) + ".cache" in the same
                // folder as the output file.
                File file = new File(downloadDirectory, cacheFileName(i));
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    private String cacheFileName(int tid) {
        return "thread" + tid + "_" + DownloadUtils.fileNameFromUrl(this.downloadInfo.hint) + ".cache";
    }

    private void downloadSegment(long startPosition, long endPosition, int tid, Response response) throws IOException {
        String downloadDirectory = getDownloadDirectory();
        if (TextUtils.isEmpty(downloadDirectory)) {
            return;
        }
        // the cache file holds the last written offset so a segment can resume
        File cacheFile = new File(downloadDirectory, cacheFileName(tid));
        // "rwd" creates the file if it is missing and writes each content update synchronously.
        // After this open exists() is therefore true, and a new empty file's readLine returns
        // null, which leaves currProgress at startPosition.
        RandomAccessFile cacheAccessFile = new RandomAccessFile(cacheFile, "rwd");
        long currProgress = startPosition;
        if (cacheFile.exists()) {
            String startPos = cacheAccessFile.readLine();
            try {
                if (!TextUtils.isEmpty(startPos)) {
                    // The stored offset is written as plain decimal digits with no line end, so
                    // readLine reads up to EOF. An unparsable value keeps startPosition.
                    currProgress = Integer.parseInt(startPos);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        InputStream input = response.body().byteStream();
        RandomAccessFile randomAccessFile = new RandomAccessFile(this.partFile, "rw");
        // Writing starts at the offset the cache file recorded, not at currentBytes.
        randomAccessFile.seek(currProgress);
        byte[] bytes = new byte[4096];
        long progress = 0;
        int length = 0;
        try {
        while (true) {
            int len;
            try {
                len = input.read(bytes);
            } catch (IOException e) {
                onReadError(e);
                break;
            }
            if (len == -1) {
                Log.d(TAG, "current id = " + Thread.currentThread().getId() + "; total = " + response.body().contentLength() + "; current = " + this.currentBytes + "; progress =" + progress);
                verifyContentLength();
                break;
            }
            randomAccessFile.write(bytes, 0, len);
            length += len;
            progress = length;
            // progress is the absolute offset, which the existing text then overwrites at position
            // 0. Example: a cached 5000 plus one 4096-byte read stores "9096".
            progress += currProgress;
            cacheAccessFile.seek(0L);
            String text = "" + progress;
            cacheAccessFile.write(text.getBytes("UTF-8"));
            this.currentBytes += len;
            this.madeProgress = true;
            long now = System.currentTimeMillis();
            // Both limits must pass. Example: 12288 new bytes after 2000 ms writes current_bytes,
            // while 12288 bytes after 1000 ms waits. lastNotifyTime starts at 0, so the first
            // check passes on time.
            if (this.currentBytes - this.lastNotifiedBytes > 4096 && now - this.lastNotifyTime > 1500) {
                ContentValues values = new ContentValues();
                values.put("current_bytes", Integer.valueOf(this.currentBytes));
                DownloadDb.updateValues(this.context, this.uri, values);
                this.lastNotifiedBytes = this.currentBytes;
                this.lastNotifyTime = now;
            }
            synchronized (this.downloadInfo) {
                // control is read while holding the record's monitor. A value of 1 ends the loop
                // with status 193, logged as paused.
                if (this.downloadInfo.control == 1) {
                    DLogger.info("GMDLDMGR", "paused " + this.downloadInfo.url);
                    this.status = 193;
                    Log.d(TAG, "current id = " + Thread.currentThread().getId() + "; total = " + response.body().contentLength() + "; current = " + this.currentBytes + "; progress =" + progress);
                    break;
                }
            }
            // The record's status 490 ends the loop with the same status, logged as canceled.
            if (this.downloadInfo.status == 490) {
                DLogger.info("GMDLDMGR", "canceled " + this.downloadInfo.url);
                this.status = 490;
                break;
            }
        }
        } finally {
            // Both files are closed on every exit from the loop; the response body is closed by
            // onResponse.
            randomAccessFile.close();
            cacheAccessFile.close();
        }
    }

    /**
     * Network down gives 193 without retryLater. Network up with numFailed under 5 gives 193 with
     * retryLater. From 5 failures on, it gives 567 with retryLater cleared.
     */
    private void onExecuteFailed() {
        if (DownloadConfig.ENABLED) {
            String suffix = DownloadUtils.isNetworkAvailable(this.context) ? ", Net Up" : ", Net Down";
            Log.i(TAG, "Execute Failed " + this.downloadInfo.rowId + suffix);
        }
        if (!DownloadUtils.isNetworkAvailable(this.context)) {
            this.status = 193;
        } else if (this.downloadInfo.numFailed < 5) {
            this.status = 193;
            this.retryLater = true;
        } else {
            this.retryLater = false;
            this.status = 567;
        }
    }

    /**
     * Closes each non-null entry in order. Nulling the slots clears only the varargs array, not
     * the caller's references.
     */
    private void closeQuietly(Closeable... closeables) {
        try {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            int length = closeables.length;
            for (int i = 0; i < length; i++) {
                closeables[i] = null;
            }
        }
    }

    /**
     * Passes the record to its done() hook; updateDatabase calls this only for finished statuses.
     */
    private void onFinished() {
        this.downloadInfo.done();
    }

    private void updateDatabase(int finalStatus, boolean retry, int retryAfter, int redirectCount, boolean gotData, String filename, String uriString, String mimeType, boolean otaFile) {
        // A finished, successful APK (by its MIME type) that the package manager cannot parse is
        // deleted, and the status becomes 564 before it is stored.
        if (DownloadContract.isFinishedStatus(finalStatus) && DownloadContract.isSuccessStatus(finalStatus) && "application/vnd.android.package-archive".equals(mimeType) && !isValidApk(this.context, filename)) {
            new File(filename).delete();
            finalStatus = 564;
        }
        updateDatabaseValues(finalStatus, retry, retryAfter, redirectCount, gotData, filename, uriString, mimeType);
        if (DownloadContract.isFinishedStatus(finalStatus)) {
            onFinished();
        }
        // This branch only logs; the database has already been updated above.
        if (DownloadContract.isFinishedStatus(finalStatus) && DownloadContract.isSuccessStatus(finalStatus) && "application/vnd.android.package-archive".equals(mimeType) && otaFile) {
            Log.d(TAG, "download succ " + filename);
        }
    }

    private void updateDatabaseValues(int finalStatus, boolean retry, int retryAfter, int redirectCount, boolean gotData, String filename, String uriString, String mimeType) {
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(finalStatus));
        values.put("_data", filename);
        // Either branch stores downloadInfo.url, because the values are equal when the strings
        // match. A URL reached by a redirect therefore stays in memory only.
        if (uriString != null) {
            if (!this.downloadInfo.url.equals(uriString)) {
                values.put("uri", this.downloadInfo.url);
            } else {
                values.put("uri", uriString);
            }
        }
        values.put("mimetype", mimeType);
        values.put("lastmod", Long.valueOf(System.currentTimeMillis()));
        // retry delay in the low bits, redirect count from bit 28 up
        int method = retryAfter + (redirectCount << 28);
        values.put("method", Integer.valueOf(method));
        // Example: with retry set and no bytes received, numFailed 3 becomes 4. Receiving data
        // resets the count to 1, and no retry stores 0. The limit of 5 used above reads this
        // value.
        if (!retry) {
            values.put("numfailed", 0);
        } else if (gotData) {
            values.put("numfailed", 1);
        } else {
            values.put("numfailed", Integer.valueOf(this.downloadInfo.numFailed + 1));
        }
        if (finalStatus == 200) {
            DLogger.info("GMDLDMGR", "Downloads.STATUS_SUCCESS before notifyDownloadCompleted");
        }
        DownloadDb.updateValues(this.context, ContentUris.withAppendedId(DownloadContract.contentUri, this.downloadInfo.rowId), values);
        if (finalStatus == 200) {
            DLogger.info("GMDLDMGR", "Downloads.STATUS_SUCCESS after notifyDownloadCompleted");
        }
    }

    /**
     * Any exception, as well as a null PackageInfo, counts as invalid.
     */
    private boolean isValidApk(Context cont, String apkFile) {
        try {
            PackageInfo packageInfo = cont.getPackageManager().getPackageArchiveInfo(apkFile, 1);
            return packageInfo != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Example: " Text/HTML; charset=UTF-8" becomes "text/html". A null input throws the caught
     * NullPointerException and returns null.
     */
    private String parseMimeType(String mimeType) {
        try {
            String normalized = mimeType.trim().toLowerCase(Locale.ENGLISH);
            int semicolonIndex = normalized.indexOf(';');
            return semicolonIndex != -1 ? normalized.substring(0, semicolonIndex) : normalized;
        } catch (NullPointerException e) {
            return null;
        }
    }
}
