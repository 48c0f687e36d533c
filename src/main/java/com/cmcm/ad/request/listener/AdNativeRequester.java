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
    void loadNativeAd(String placementId, int requestNum, int adType, int width, AdItem nativeAdListener);

    /**
     * loadNativeExpressAd
     */
    void loadNativeExpress(String placementId, int adSize, int requestNum, int adType, AdItem nativeAdListener);
}
