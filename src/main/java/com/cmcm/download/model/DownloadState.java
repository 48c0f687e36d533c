/*
 * Carries a snapshot of one download for reporting: its URI, byte counts, file path, state and
 * result code, plus descriptive fields such as title, URL and extra. The with* methods mutate this
 * object and return it, so a state can be built in one chained expression starting from the
 * constructor. The progress helpers derive a percentage and whole megabytes from the two byte
 * counters.
 */
package com.cmcm.download.model;

import android.net.Uri;

import java.text.DecimalFormat;

public class DownloadState {

    private Uri uri;
    private long totalBytes;
    private long loadedBytes;
    private String path;
    /**
     * Fixed at construction, since no setter exists for it.
     */
    private int state;

    private int code;
    private String title;
    private String fileKey;
    private String url;
    private String extra;

    /**
     * These public fields, like title, extra, referer and showNotify, are left out of equals and
     * hashCode.
     */
    public boolean enabled = true;
    public int attempts = 0;
    public String message = "";

    private boolean showNotify;

    private String referer;

    public DownloadState(int state) {
        this.state = state;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setLoadedBytes(long loadedBytes) {
        this.loadedBytes = loadedBytes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public int getState() {
        return state;
    }

    public void setShowNotify(boolean showNotify) {
        this.showNotify = showNotify;
    }

    public boolean isShowNotify() {
        return showNotify;
    }

    public DownloadState withUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public DownloadState withUriAndPath(Uri uri, String path) {
        this.uri = uri;
        this.path = path;
        return this;
    }

    /**
     * Sets both counters together so that getProgressPercent sees a matching pair.
     */
    public DownloadState withUriAndProgress(Uri uri, long loadedBytes, long totalBytes) {
        this.uri = uri;
        this.loadedBytes = loadedBytes;
        this.totalBytes = totalBytes;
        return this;
    }

    public DownloadState withCode(int code) {
        this.code = code;
        return this;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public int getTotalMegabytes() {
        // Integer division truncates: 5,500,000 bytes gives 5.
        return (int) (totalBytes / (1024 * 1024));
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getLoadedBytes() {
        return loadedBytes;
    }

    public int getCode() {
        return code;
    }

    public int getProgressPercent() {
        // A zero or negative total gives 0 instead of dividing by zero. Multiplying before
        // dividing keeps integer precision: 512 of 2048 bytes gives 25.
        if (getTotalBytes() <= 0) {
            return 0;
        }
        return (int) ((getLoadedBytes() * 100) / getTotalBytes());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadState that = (DownloadState) o;

        if (totalBytes != that.totalBytes) return false;
        if (loadedBytes != that.loadedBytes) return false;
        if (state != that.state) return false;
        if (code != that.code) return false;
        if (uri != null ? !uri.equals(that.uri) : that.uri != null) return false;
        if (path != null ? !path.equals(that.path) : that.path != null) return false;
        if (fileKey != null ? !fileKey.equals(that.fileKey) : that.fileKey != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals and folds each long into an int by XOR of its two halves,
        // so equal states hash alike.
        int result = uri != null ? uri.hashCode() : 0;
        result = 31 * result + (int) (totalBytes ^ (totalBytes >>> 32));
        result = 31 * result + (int) (loadedBytes ^ (loadedBytes >>> 32));
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + state;
        result = 31 * result + code;
        result = 31 * result + (fileKey != null ? fileKey.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DownloadState{" +
                "uri=" + uri +
                ", total=" + totalBytes +
                ", load=" + loadedBytes +
                ", path='" + path + '\'' +
                ", state=" + state +
                ", code=" + code +
                ", title=" + title +
                ", fileKey='" + fileKey + '\'' +
                ", url='" + url + '\'' +
                ", extra='" + extra + '\'' +
                ", isShowNotify=" + showNotify +
                '}';
    }

    /**
     * A shared static formatter giving two decimals with optional integer digits: 12.5 becomes
     * "12.50" and 0.5 becomes ".50".
     */
    public static DecimalFormat percentFormat = new DecimalFormat("#.00");

    public String getReferer() {
        return referer;
    }
}
