/*
 * Slot listener whose reportEvent forwards all ten slot fields unchanged to reportRemoteLoad.
 */
package com.cmcm.ad.request.listener;

/**
 * ad slot listener
 */
public interface AdSlotListener {
    /**
     * ad slot bean loaded
     */
    void reportRemoteLoad(String placementId, String appID, byte adType,
                                     int width, int height, int lastUpdateTime,
                                     int updateInterval, int adCount, String keywords, int cpmPrice);

    default void reportEvent(String placementId, String appID, byte adType,
                             int width, int height, int lastUpdateTime,
                             int updateInterval, int adCount, String keywords, int cpmPrice) {
        // Arguments pass by position, with five ints in a row from width to adCount. A reorder
        // here or in a caller still compiles, so the order must match the declaration.
        reportRemoteLoad(placementId, appID, adType, width, height, lastUpdateTime, updateInterval, adCount, keywords, cpmPrice);
    }
}
