/*
 * handle takes provider request params, this package's response params, and a Completion to signal
 * finishing.
 */
package com.cmcm.ad.adhandlelogic.api;

/**
 * Ad流程IF
 */
public interface AdFlowHandler {
    public void handle(final com.cmcm.ad.provider.api.AdParams requestParams, final AdParams responseParams, final Completion completion);

    public interface Completion {
        public void onComplete();
    }

}
