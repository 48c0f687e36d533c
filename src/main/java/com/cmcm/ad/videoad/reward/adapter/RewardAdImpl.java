/*
 * Wraps a loaded reward-video item together with a presenter obtained from the ad factory and
 * routes the three show calls to that presenter. The show calls forward the marker, the error
 * handler and the activity, and show also sets the shown flag, after which isAllowed reports
 * false. Priority comes from the presenter's count, and validity comes from the base-class
 * timestamps.
 */
package com.cmcm.ad.videoad.reward.adapter;

import android.app.Activity;

import com.cmcm.ad.video.Durations;
import com.cmcm.ad.reward.api.RewardVideoAdItem;
import com.cmcm.ad.reward.api.RewardVideoErrorHandler;
import com.cmcm.ad.reward.api.RewardVideoMarker;
import com.cmcm.ad.reward.api.RewardVideoPresenter;

public class RewardAdImpl extends BaseAd {

    private RewardVideoAdItem ad;
    private RewardVideoPresenter delegate;

    public RewardAdImpl(String adId, String placeId, int adType, RewardVideoAdItem ad) {
        super(adId, placeId, adType);
        this.ad = ad;
        delegate = com.cmcm.ad.third_ad.core.AdFactory.createBannerAd();
    }

    @Override
    public void showWithCallback(final RewardVideoErrorHandler errorHandler) {
        delegate.bindErrorHandler(new RewardVideoErrorHandler() {
            @Override
            public void onError(int code, String errorMessage) {
                errorHandler.onError(code, errorMessage);
            }
        }, ad);
    }

    @Override
    public void showWithOptions(RewardVideoMarker marker) {
        delegate.bindAd(marker, ad);
    }

    @Override
    public void show(Activity activity) {
        delegate.attach(activity);
        markShown();
    }

    /**
     * 将三方返回的类型映射为优先级，其余类型为 5
     */
    @Override
    public int getPriority() {
        int priority = 5;
        // Example: a count of 3 yields priority 2, and any count other than 2, 3 or 4 keeps the
        // default of 5.
        switch (delegate.getCount()) {
            case 2:
                priority = 3;
                break;
            case 3:
                priority = 2;
                break;
            case 4:
                priority = 1;
                break;
        }
        return priority;
    }

    @Override
    public boolean isAllowed(boolean isForDisplay) {
        if (isShown()) {
            return false;
        } else if (isForDisplay) {
            // Display needs the stricter check; the plain check only needs a non-null item created
            // less than half an hour ago.
            return isDisplayValid();
        } else {
            return isWithinValidity();
        }
    }

    private boolean isWithinValidity() {
        return ad != null
                && System.currentTimeMillis() - getCreateTime() < Durations.HALF_HOUR_MILLIS;
    }

    private boolean isDisplayValid() {
        return isWithinValidity()
                && System.currentTimeMillis() - getDisplayTime() < Durations.HALF_HOUR_MILLIS;
    }

    @Override
    public byte getType() {
        return 3;
    }
}
