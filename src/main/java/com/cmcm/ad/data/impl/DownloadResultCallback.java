/*
 * Result of FileDownloader: onFailed with a code, or onSuccess with the final path.
 */
package com.cmcm.ad.data.impl;

public interface DownloadResultCallback {
    public void onFailed(int code);

    public void onSuccess(String path);
}
