package com.alterel.cleancloud.core.residual;

import java.util.Collection;

/**
 * Hears the answers to a folder query. notifyHandler gets each batch of FileResults; last is
 * true for the last batch of a request. onProgress announces sub-folders queried further under
 * the same request.
 */
public interface FileListener {
    void onStart(int requestId);

    void notifyHandler(int requestId, Collection results, boolean last);

    void onProgress(int requestId, Collection results, int progressId);

    boolean isCancelled();
}
