/*
 * Contract for attaching an Activity and binding an ad item to an error handler or a marker.
 */
package com.cmcm.ad.reward.api;

import android.app.Activity;

public interface RewardVideoPresenter {
    void attach(Activity activity);
    int getCount();
    void bindErrorHandler(RewardVideoErrorHandler errorHandler, RewardVideoAdItem item);
    void bindAd(RewardVideoMarker handler, RewardVideoAdItem item);
}
