/*
 * report only forwards to dismiss, so an implementation need override dismiss alone.
 */
package com.cmcm.ad.adhandlelogic.api;

/**
 * Ad取消IF
 */
public interface AdDismisser {
    /**
     * 取消
     */
    public void dismiss(final com.cmcm.ad.provider.api.AdParams adParams);

    default void report(final com.cmcm.ad.provider.api.AdParams adParams) {
        dismiss(adParams);
    }
}
