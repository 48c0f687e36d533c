package com.cmcm.ad;

import com.cmcm.ad.reward.api.RewardVideoShowCallback;

/**
 * Entry to the ad SDK's APIs for screens outside the ad module.
 */
public class AdSdk {

    /** The reward video API: the same manager as AdDelegate.getAdViewCache(). */
    public static RewardVideoShowCallback getRewardVideoApi() {
        return AdDelegate.getAdViewCache();
    }
}
