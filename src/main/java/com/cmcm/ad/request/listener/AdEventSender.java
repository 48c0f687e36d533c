/*
 * Sender for splash and reward-video show events. The two report overloads forward to sendSplash
 * or sendRewardVideo.
 */
package com.cmcm.ad.request.listener;

import com.cmcm.ad.videoad.load.callback.AdResult;
import com.cmcm.ad.reward.api.RewardVideoAdItem;

public interface AdEventSender {
    void sendSplash(String placement, byte adType, int width, AdResult callback);

    void sendRewardVideo(String placement, byte adType, int width, RewardVideoAdItem listenerManager);

    /* The show events under the name the video loaders report them by. */
    default void report(String placement, byte adType, int width, AdResult callback) {
        sendSplash(placement, adType, width, callback);
    }

    default void report(String placement, byte adType, int width, RewardVideoAdItem listenerManager) {
        sendRewardVideo(placement, adType, width, listenerManager);
    }
}
