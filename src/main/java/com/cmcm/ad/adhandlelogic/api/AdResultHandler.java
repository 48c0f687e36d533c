/*
 * notifyResult forwards to onResult unchanged, so an implementation need only override onResult.
 */
package com.cmcm.ad.adhandlelogic.api;

/**
 * 执行结果回调IF
 */
public interface AdResultHandler {
    public void onResult(final com.cmcm.ad.provider.api.AdParams adParams, int result);

    default void notifyResult(final com.cmcm.ad.provider.api.AdParams adParams, int result) {
        onResult(adParams, result);
    }
}
