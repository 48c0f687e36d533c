/*
 * RewardVideoBatchRequest implementation that AdFactory.createAdView returns, a new one per call,
 * with a retryCount field starting at 2.
 */
package com.cmcm.ad.third_ad.core;

import com.cmcm.ad.reward.api.RewardVideoBatchRequest;
import com.cmcm.ad.reward.api.RewardVideoLoadListener;

public class NativeAdImpl implements RewardVideoBatchRequest {
    private int retryCount = 2;


    @Override
    public void requestBatch(boolean isPreload, int adType, String placeId, RewardVideoLoadListener listener) {

    }
}
