package com.cmcm.ad.reward;

import android.app.Activity;

import com.cmcm.ad.loader.listener.AdErrorListener;
import com.cmcm.ad.loader.listener.AdLoadListener;
import com.cmcm.ad.loader.listener.AdObject;
import com.cmcm.ad.loader.listener.InterstitialAdLoader;
import com.cmcm.ad.reward.loader.AggregationAdLoader;

/**
 * One instance per placeId, created and cached by RewardAdManager. It adapts one
 * AggregationAdLoader to InterstitialAdLoader.
 */
public class PlaceRewardAd implements InterstitialAdLoader {
    private AggregationAdLoader loader;
    private Activity activity;
    private String placeId;

    public PlaceRewardAd(Activity activity, String placeId) {
        this.activity = activity;
        this.placeId = placeId;
        // The activity given here is kept until a load comes from another activity.
        loader = new AggregationAdLoader(activity, placeId);
    }

    @Override
    public void loadRewardVideo(Activity activity, AdLoadListener listener) {
        // Always a realtime load (isPreload false). A load from another activity gets a loader of
        // its own, so a finished or rotated activity is neither used nor kept.
        if (activity != this.activity) {
            this.activity = activity;
            loader = new AggregationAdLoader(activity, placeId);
        }
        loadAd(false, listener);
    }

    @Override
    public void loadInterstitial(final Activity activity, AdObject ad, final AdErrorListener errorListener) {
        // Only the ad this place's loader loaded last can be shown. Any other ad fails with 10005.
        loader.showAd(activity, ad, new AdErrorListener() {
            @Override
            public void onFailed(int code, String errorMessage) {
                if(errorListener != null){
                    errorListener.onFailed(code, errorMessage);
                }
            }

        });
    }

    private void loadAd(boolean isPreload, final AdLoadListener listener) {
        // AggregationAdLoader calls its listener without a null check. This wrapper is never null
        // and absorbs a null caller listener.
        loader.loadAd(isPreload, new AdLoadListener() {
            @Override
            public void onError(int code, String message) {
                if(listener != null){
                    listener.onError(code, message);
                }
            }

            @Override
            public void onLoaded(AdObject ad) {
                if(listener != null){
                    listener.onLoaded(ad);
                }
            }
        });
    }

}
