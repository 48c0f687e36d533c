package com.cmcm.ad.request.listener;

/**
 * Events are keyed by placement, type and width, like the sender calls.
 */
public interface AdEventListener {
    void onAdLoaded(String placement, byte adType, int width);

    void onAdProgress(String placement, byte adType, int width, int progress, int totalSize);
}
