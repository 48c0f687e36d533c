/*
 * Mutable record of one download: its state and error codes, loaded and total bytes, uri, file
 * path, file key, url and title. setUriPath, setUriProgress and setCode return this so they can be
 * chained. equals and hashCode compare uri, total, load, path, state, code, fileKey and url only.
 * Title, showNotify, enabled, flags and message are ignored for equality, although toString prints
 * the title and showNotify.
 */
package com.cmcm.ad.download;

import android.net.Uri;

import java.text.DecimalFormat;

public class DownloadState {
    /**
     * Two-decimal pattern, shared by all instances.
     */
    public static DecimalFormat decimalFormat = new DecimalFormat("#.00");
    private long total;
    private long load;
    private String path;
    private int state;
    private int code;
    private String title;

    private String fileKey;
    /**
     * Public mutable fields that take no part in equals or hashCode.
     */
    public boolean enabled = true;
    public int flags = 0;

    private String url;
    private boolean showNotify;
    private Uri uri;

    public String message = "";

    public DownloadState() {
    }

    /**
     * DownloadTipDialog builds a state-1 task this way after an install.
     */
    public DownloadState(int state) {
        this.state = state;
    }



    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }
    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }
    public String getFileKey() {
        return this.fileKey;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getUrl() {
        return this.url;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }
    public void setShowNotify(boolean showNotify){
        this.showNotify = showNotify;
    }
    

    /**
     * Replaces uri and path but leaves the byte counts alone.
     */
    public DownloadState setUriPath(Uri uri, String path) {
        this.uri = uri;
        this.path = path;

        return this;
    }

    /**
     * Replaces uri and both byte counts; path is kept.
     */
    public DownloadState setUriProgress(Uri uri, long load, long total) {
        this.uri = uri;
        this.load = load;
        this.total = total;

        return this;
    }

    public DownloadState setCode(int code) {
        this.code = code;

        return this;
    }

    public String getPath() {
        return this.path;
    }

    public Uri getUri() {
        return this.uri;
    }

    public long getTotal() {
        return total;
    }

    public long getLoad() {
        return this.load;
    }


    /**
     * Requires the exact same class, so a subclass instance is never equal to a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadState that = (DownloadState) o;

        if (total != that.total) return false;
        if (load != that.load) return false;
        if (state != that.state) return false;
        if (code != that.code) return false;
        if (uri != null ? !uri.equals(that.uri) : that.uri != null) return false;
        if (path != null ? !path.equals(that.path) : that.path != null) return false;
        if (fileKey != null ? !fileKey.equals(that.fileKey) : that.fileKey != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;

    }

    /**
     * Uses the same fields as equals, so equal objects hash alike; each long is folded to an int
     * by XOR of its high and low halves.
     */
    @Override
    public int hashCode() {
        int result = uri != null ? uri.hashCode() : 0;
        result = 31 * result + (int) (total ^ (total >>> 32));
        result = 31 * result + (int) (load ^ (load >>> 32));
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + state;
        result = 31 * result + code;
        result = 31 * result + (fileKey != null ? fileKey.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    /**
     * Includes title and showNotify, so two equal objects can still print differently.
     */
    @Override
    public String toString() {
        return "DownloadState{" +
                "uri=" + uri +
                ", total=" + total +
                ", load=" + load +
                ", path='" + path + '\'' +
                ", state=" + state +
                ", code=" + code +
                ", title=" + title +
                ", fileKey='" + fileKey + '\'' +
                ", url='" + url + '\'' +
                ", isShowNotify=" + showNotify +
                '}';
    }
}
