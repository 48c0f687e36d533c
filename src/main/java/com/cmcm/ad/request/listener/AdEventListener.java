/*
 * Listener for ad load events. Implementers supply onAdLoaded and onAdProgress, and the default
 * report methods forward to them with the arguments unchanged.
 */
package com.cmcm.ad.request.listener;

public interface AdEventListener {
    void onAdLoaded(String placement, byte adType, int width);

    void onAdProgress(String placement, byte adType, int width, int progress, int totalSize);

    /* The load events under the names the slot logic reports them by. */
    default void reportStat(String placement, byte adType, int width, int progress, int totalSize) {
        onAdProgress(placement, adType, width, progress, totalSize);
    }

    /**
     * Forwards to onAdProgress exactly as reportStat does, so an error looks like progress unless
     * this method is overridden.
     */
    default void reportError(String placement, byte adType, int width, int progress, int totalSize) {
        onAdProgress(placement, adType, width, progress, totalSize);
    }

    default void reportAction(String placement, byte adType, int width) {
        onAdLoaded(placement, adType, width);
    }
}
