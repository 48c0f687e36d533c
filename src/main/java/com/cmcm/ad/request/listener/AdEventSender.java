package com.cmcm.ad.request.listener;

import com.cmcm.ad.case_.load.callback.AdResult;
import com.cmcm.ad.reward.api.RewardVideoAdItem;

/**
 * Unlike AdRequestSender, these calls take no subAdType argument.
 */
public interface AdEventSender {
    void sendSplash(String placement, byte adType, int width, AdResult callback);

    void sendRewardVideo(String placement, byte adType, int width, RewardVideoAdItem listenerManager);
}
