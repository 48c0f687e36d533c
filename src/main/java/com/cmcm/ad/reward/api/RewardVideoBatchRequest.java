/*
 * Batch request contract whose default load forwards all four arguments unchanged to requestBatch,
 * so implementers only write requestBatch.
 */
package com.cmcm.ad.reward.api;

/**
 *  批量拉取广告
 */
public interface RewardVideoBatchRequest {
    /**
     *  批量拉去广告
     * @param placeId 广告位
     */
    void requestBatch(boolean isPreload, int adType, String placeId, RewardVideoLoadListener listener);

    default void load(boolean isPreload, int adType, String placeId, RewardVideoLoadListener listener) {
        requestBatch(isPreload, adType, placeId, listener);
    }
}
