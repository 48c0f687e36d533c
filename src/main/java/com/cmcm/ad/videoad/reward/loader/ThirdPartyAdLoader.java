/*
 * Loads a reward video ad through the loader that AdFactory.createAdView returns. doLoad rejects
 * an empty place id with error 10009; otherwise it relays the loader's callbacks, wrapping a
 * loaded item in a RewardAdImpl.
 */
package com.cmcm.ad.videoad.reward.loader;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.videoad.reward.adapter.RewardAdImpl;
import com.cmcm.ad.reward.api.RewardVideoAdItem;
import com.cmcm.ad.reward.api.RewardVideoLoadListener;

public class ThirdPartyAdLoader extends AdLoaderBase {

    private String  adId;        // 广告位id
    private String  placeId;     // 广告位id
    private Context context;

    public ThirdPartyAdLoader(Context context, String adId, String placeId) {
        this.context = context;
        this.adId = adId;
        this.placeId = placeId;
    }

    @Override
    protected void doLoad(final boolean isPreload, final int adType, final RewardVideoLoadListener listener) {
        if (TextUtils.isEmpty(placeId)) {
            listener.onError(10009, "parameter id is empty in tian ma config");
            return;
        }
        //传入的placeId参数有效
        com.cmcm.ad.third_ad.core.AdFactory.createAdView().load(false, adType, placeId, new RewardVideoLoadListener() {
            @Override
            public void onError(int code, String errorMessage) {
                listener.onError(code, errorMessage);
            }

            @Override
            public void onLoaded(RewardVideoAdItem ad) {
                if (listener != null) {
                    // The wrapper keeps adId, placeId and the requested adType with the item, so
                    // the caller receives a RewardAdImpl rather than the raw item.
                    RewardAdImpl rewardAd = new RewardAdImpl(adId, placeId, adType, ad);
                    listener.onLoaded(rewardAd);
                }
            }

            @Override
            public void onShown(RewardVideoAdItem ad) {
                if (listener != null) {
                    // Only the fact that the ad was shown is passed on; the listener gets null
                    // instead of the shown item.
                    listener.onShown(null);
                }
            }
        });
    }

    @Override
    public byte getAdType() {
        return 3;
    }
}
