/*
 * Singleton entry point that sends reward-video loads and shows to one loader per place id, each
 * created on first use and kept in a map. loadNative checks the listener and place id, then asks
 * that place's loader to load. loadSplash takes the place id from the ad's source and asks the
 * same place's loader to show the ad. A show reaches the loader that produced the ad only when
 * both calls use the same place id.
 */
package com.cmcm.ad.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.cmcm.ad.loader.listener.AdErrorListener;
import com.cmcm.ad.loader.listener.AdLoadListener;
import com.cmcm.ad.loader.listener.AdObject;
import com.cmcm.ad.loader.listener.InterstitialAdLoader;
import com.cmcm.ad.loader.listener.SplashAdLoader;
import com.special.utils.Logger;

import java.util.HashMap;

/**
 * 激励视频管理器
 */
public class RewardAdManager implements SplashAdLoader {
    /**
     * Keyed by place id and touched only inside getOrCreatePlaceAd under the instance lock, so
     * each place keeps one loader for the life of the singleton.
     */
    private HashMap<String, InterstitialAdLoader> placeAds = new HashMap<>();
    private static volatile RewardAdManager instance;

    private RewardAdManager() {

    }

    public static RewardAdManager getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (RewardAdManager.class) {
                if (instance == null) {
                    instance = new RewardAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 请求广告数据
     */
    @Override
    public void loadNative(final Activity activity, final String placeId, AdLoadListener listener) {
        // With no listener there is nowhere to report a failure, so the call throws instead.
        if (listener == null) {
            Logger.error(placeId + ":RewardVideoAdManager [fetchInterstitialAd] listener is null ");
            throw new RuntimeException(placeId + "RewardVideoAdManager [fetchInterstitialAd] listener is null");
        }
        // A null or empty place id is reported with ERR_LOAD_NO_PLACE_ID before any loader is
        // looked up or created.
        if (TextUtils.isEmpty(placeId)) {
            listener.onError(ERR_LOAD_NO_PLACE_ID, "place id is empty");
            Logger.error(placeId + ":RewardVideoAdManager [fetchInterstitialAd] placeId is empty ");
            return;
        }
        // The place's loader is rebuilt for this activity when an earlier load came from another.
        InterstitialAdLoader placeAd = getOrCreatePlaceAd(activity, placeId);
        placeAd.loadRewardVideo(activity, listener);
    }

    /**
     * 展示广告
     */
    @Override
    public void loadSplash(final Activity activity, final AdObject ad, final AdErrorListener listener) {

        if (ad == null) {
            Logger.error("RewardVideoAdManager [showInterstitialAd] IRewardVideoAd is null ");
            if (listener != null) {
                listener.onFailed(ERR_SHOW_NO_BASE_AD, "IInterstitialAd is null");
            }
            return;
        }
        final String placeId = ad.getSource();
        if (TextUtils.isEmpty(placeId)) {
            Logger.error(placeId + ":RewardVideoAdManager [showInterstitialAd] placeId is empty ");
            if (listener != null) {
                listener.onFailed(ERR_LOAD_NO_PLACE_ID, "place id is empty");
            }
            return;
        }
        // If no loader exists yet for this place, a new one is made here; it holds no cached ad,
        // so its showAd refuses the ad with a parameter error.
        InterstitialAdLoader placeAd = getOrCreatePlaceAd(activity, placeId);
        placeAd.loadInterstitial(activity, ad, listener);
    }

    /**
     * 根据placeId获取广告加载器
     */
    private synchronized InterstitialAdLoader getOrCreatePlaceAd(final Activity activity, String placeId){
        // The activity is used only when a place is first created; later calls return the existing
        // loader whatever activity they pass.
        InterstitialAdLoader placeAd = placeAds.get(placeId);
        if (placeAd == null) {
            placeAd = new PlaceRewardAd(activity, placeId);
            placeAds.put(placeId, placeAd);
        }
        return placeAd;
    }


    static final int ERR_LOAD_NO_PLACE_ID = 10000;
    static final int ERR_SHOW_NO_BASE_AD = 10001;
}
