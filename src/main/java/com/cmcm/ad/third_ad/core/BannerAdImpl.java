/*
 * RewardVideoPresenter implementation returned by AdFactory.createBannerAd. bindErrorHandler is
 * synchronized on the instance, and getCount reports 0.
 */
package com.cmcm.ad.third_ad.core;

import android.app.Activity;

import com.cmcm.ad.reward.api.RewardVideoAdItem;
import com.cmcm.ad.reward.api.RewardVideoErrorHandler;
import com.cmcm.ad.reward.api.RewardVideoMarker;
import com.cmcm.ad.reward.api.RewardVideoPresenter;

public class BannerAdImpl implements RewardVideoPresenter {


    @Override
    public void attach(Activity activity) {

    }

    @Override
    public synchronized void bindErrorHandler(RewardVideoErrorHandler errorHandler, RewardVideoAdItem item) {

    }

    @Override
    public void bindAd(RewardVideoMarker marker, RewardVideoAdItem item) {

    }

    @Override
    public int getCount() {
        return 0;
    }

}
