/*
 * Receives a DownloadState passed along by CallbackDispatcher.dispatch.
 */
package com.cmcm.download.framework;

import com.cmcm.download.model.DownloadState;

public interface ItemListener {
    void onItemChanged(DownloadState state);
}
