/*
 * Single check that ListenerRegistry runs for a URL's state; returning true removes it.
 */
package com.cmcm.download.framework;

import com.cmcm.download.model.DownloadState;

public interface DownloadFilter {

    /**
     * 返回 true 时该过滤器会被移除
     */
    boolean accept(DownloadState state);
}
