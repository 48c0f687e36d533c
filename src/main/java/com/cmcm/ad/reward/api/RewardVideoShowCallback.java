/*
 * Request, show and readiness contract keyed by a string placement and a scene id. Its two default
 * methods pass their arguments straight to isReady and requestAd, so implementers only write the
 * three abstract methods.
 */
package com.cmcm.ad.reward.api;

import android.app.Activity;

public interface RewardVideoShowCallback {

    public void requestAd(String placement, int sceneId, RewardVideoLoadListener callback);

    public void showAd(final Activity activity, final RewardVideoAdItem cmLoadedRewardAdItem, RewardVideoErrorHandler handler);

    public boolean isReady(String placement, boolean firstRequest);

    /* The same calls under the names the photo-recovery screen uses. */
    default boolean isAdReady(String placement, boolean firstRequest) {
        return isReady(placement, firstRequest);
    }

    default void loadAd(String placement, int sceneId, RewardVideoLoadListener callback) {
        requestAd(placement, sceneId, callback);
    }
}
