package com.cmcm.ad.request.listener;

/**
 * ad slot listener
 */
public interface AdSlotListener {
    /**
     * ad slot bean loaded
     */
    void onSlotLoaded(String placementId, String appID, byte adType,
                                     int width, int height, int lastUpdateTime,
                                     int updateInterval, int adCount, String keywords, int cpmPrice);
}
