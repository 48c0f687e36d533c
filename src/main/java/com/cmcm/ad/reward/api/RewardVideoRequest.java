/*
 * Request, show and gate contract. Ads are requested by an integer placement and shown with an
 * error handler and a RewardVideoMarker, and shouldShow answers a boolean query.
 */
package com.cmcm.ad.reward.api;

import android.app.Activity;

public interface RewardVideoRequest {

    /**
     *  拉去广告
     * @param placementId
     * @param listener
     */
    void requestAd(int placementId, RewardVideoLoadListener listener);

    /**
     *  展示广告
     * @param activity
     */
    void showAd(Activity activity, RewardVideoAdItem item, RewardVideoErrorHandler errorHandler, RewardVideoMarker handler);

    /**
     * 返回当前是否可以显示广告
     */
    boolean shouldShow(boolean from);
}
