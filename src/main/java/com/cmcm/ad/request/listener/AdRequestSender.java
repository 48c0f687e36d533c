/*
 * Request contract for interstitial, splash, reward-video and feed loads. The default report and
 * reportEvent methods map each call onto one of the four abstract load methods.
 */
package com.cmcm.ad.request.listener;

import com.cmcm.ad.videoad.load.callback.AdResult;
import com.cmcm.ad.reward.api.RewardVideoAdItem;

/**
 * request ad
 */
public interface AdRequestSender {
    /**
     * adType and subAdType are bytes, so an int literal needs a cast such as (byte) 1, because
     * Java does not narrow method arguments.
     */
    void loadInterstitial(String placement, byte adType, byte subAdType, int width, AdResult callback);

    void loadSplash(String placement, byte adType, int width, AdResult callback);

    void loadRewardVideo(String placement, byte adType, byte subAdType, int width, RewardVideoAdItem listenerManager);

    void loadFeed(String placement, byte adType, int width, RewardVideoAdItem listener);

    /* The load events under the names the video loaders report them by. */
    default void report(String placement, byte adType, int width, AdResult callback) {
        loadSplash(placement, adType, width, callback);
    }

    default void report(String placement, byte adType, int width, RewardVideoAdItem listener) {
        loadFeed(placement, adType, width, listener);
    }

    /**
     * Only this report overload takes subAdType, so the argument count separates it from the feed
     * overload above: five arguments reach loadRewardVideo, four reach loadFeed.
     */
    default void report(String placement, byte adType, byte subAdType, int width, RewardVideoAdItem listenerManager) {
        loadRewardVideo(placement, adType, subAdType, width, listenerManager);
    }

    /**
     * Interstitial loads have no report overload and go through reportEvent instead.
     */
    default void reportEvent(String placement, byte adType, byte subAdType, int width, AdResult callback) {
        loadInterstitial(placement, adType, subAdType, width, callback);
    }
}
