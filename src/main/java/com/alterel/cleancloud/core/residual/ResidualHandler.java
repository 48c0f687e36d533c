package com.alterel.cleancloud.core.residual;

import java.util.Collection;

/**
 * Hears the answers to a package query: onComplete gets each batch of ResidualResults, complete
 * is true once the request is finished. isDone true cancels the request.
 */
public interface ResidualHandler {
    void onStart(int requestId);

    void onComplete(int requestId, Collection results, boolean complete);

    boolean isDone();
}
