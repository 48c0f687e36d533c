package com.cmcm.ad.reward.api;

import android.app.Activity;

/**
 * Placements are strings here, unlike the int id in RewardVideoRequest.
 */
public interface RewardVideoShowCallback {

    public void requestAd(String placement, int sceneId, RewardVideoLoadListener callback);

    public void showAd(final Activity activity, final RewardVideoAdItem cmLoadedRewardAdItem, RewardVideoErrorHandler handler);

    public boolean isReady(String placement, boolean firstRequest);
}
