/*
 * Holds the provider's content authority and URI, plus static checks that sort integer download
 * status codes into ranges: 2xx is success, 4xx and 5xx are errors, and both count as finished.
 */
package com.cmcm.download.db;

import android.net.Uri;
import android.provider.BaseColumns;

import com.cmcm.download.DownloadManager;

public final class DownloadContract implements BaseColumns {
    /**
     * Computed once when the class loads, so the channel must already be set in DownloadManager by
     * then; a later channel change does not alter it.
     */
    public final static String authority = DownloadManager.getInstance().getChannel() + "_adsdk_picks";
    public final static Uri contentUri = Uri.parse("content://" + authority + "/download");

    public static boolean isFinishedStatus(int status) {
        return ((status >= 200 && status < 300) || (status >= 400 && status < 600));
    }

    public static boolean isSuccessStatus(int status) {
        return (status >= 200 && status < 300);
    }

    public static boolean isErrorStatus(int status) {
        return (status >= 400 && status < 600);
    }

    public static boolean isWaitingStatus(int status) {
        return (status == 191 ||
                status == 193);
    }

    public static boolean isSpecialStatus(int status) {
        return (status == 1000);
    }

}
