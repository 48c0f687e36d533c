/*
 * Receives each changed DownloadState that DownloadObserver dispatches on the main looper.
 */
package com.cmcm.download.framework;

import com.cmcm.download.model.DownloadState;

public interface DownloadListener2 {
    void onDownloadChanged(DownloadState state);
}
