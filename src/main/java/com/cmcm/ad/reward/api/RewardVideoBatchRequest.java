package com.cmcm.ad.reward.api;

/**
 *  批量拉取广告
 */
public interface RewardVideoBatchRequest {
    /**
     *  批量拉去广告
     * @param placement 广告位
     */
    void requestBatch(boolean from, int max, String placement, RewardVideoLoadListener listener);

    default void load(boolean from, int max, String placement, RewardVideoLoadListener listener) {
        requestBatch(from, max, placement, listener);
    }
}
