/*
 * Native request contract whose reportEvent forwards to reportLoadStart with the same arguments.
 * reportLoadEnd orders its ints differently: adSize comes before requestNum, and it takes no
 * width, so callers must follow each method's own order.
 */
package com.cmcm.ad.request.listener;

import com.cmcm.ad.interfaces.AdItem;

/**
 * request native ad ,express and render
 *
 */
public interface AdNativeRequester {
    /**
     * loadNativeAd
     */
    void reportLoadStart(String placementId, int requestNum, int adType, int width, AdItem adItem);

    /**
     * loadNativeExpressAd
     */
    void reportLoadEnd(String placementId, int adSize, int requestNum, int adType, AdItem adItem);

    default void reportEvent(String placementId, int requestNum, int adType, int width, AdItem adItem) {
        reportLoadStart(placementId, requestNum, adType, width, adItem);
    }
}
