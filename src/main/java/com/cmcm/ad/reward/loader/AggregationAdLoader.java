/*
 * Loads one reward-video ad for a place through an AdLoaderChain, keeps it in cachedAd, and
 * reports results to at most one realtime and one preload listener. loadAd records the listener by
 * mode and answers at once from the cache. Otherwise it starts a chain request unless one is
 * already running, and the chain's result goes to both recorded listeners. showAd plays only the
 * cached instance, and a show failure clears the cache, flags and listeners so the next load
 * starts fresh.
 */
package com.cmcm.ad.reward.loader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cmcm.ad.loader.listener.AdErrorListener;
import com.cmcm.ad.loader.listener.AdLoadListener;
import com.cmcm.ad.loader.listener.AdObject;
import com.cmcm.ad.reward.base.BaseRewardAd;
import com.cmcm.ad.loader.impl.AdLoaderChain;
import com.special.utils.Logger;

/**
 * 激励视频广告聚合加载器
 */
public class AggregationAdLoader {
    private String placeId;
    private AdLoaderChain loader;
    private Activity activity;

    private Handler mainHandler;

    /**
     * Prevents overlapping chain requests; a loadAd call that arrives meanwhile only registers its
     * listener and waits for the running request's result.
     */
    private volatile boolean loading;

    private AdObject cachedAd;
    private volatile boolean dataRequested;
    private volatile boolean cacheRequested;

    private AdLoadListener dataCallback;
    private AdLoadListener cacheCallback;

    public AggregationAdLoader(Activity activity, String placeId) {
        this.activity = activity;
        this.placeId = placeId;
        mainHandler = new Handler(Looper.getMainLooper());
        loader = new AdLoaderChain(activity, placeId, mainHandler);
    }

    /**
     * 是否有可用激励视频广告
     */
    public boolean hasCachedAd(boolean isPreload) {
        // With no cached ad the answer is false; otherwise it is whatever cachedAd.show reports
        // for the given mode.
        return cachedAd == null ? false : cachedAd.show(isPreload);
    }

    /**
     * 加载激励视频广告缓存或数据
     *
     * @param isPreload 是否为预加载，true：缓存，false：实时
     * @param listener  加载状态监听回调
     */
    public void loadAd(boolean isPreload, AdLoadListener listener) {
        // A chain with no requesters can never load, so the listener gets
        // ERR_LOAD_NO_ENABLE_TIAN_MA at once and no state is changed.
        if (loader.getRequesters().isEmpty()) {
            listener.onError(ERR_LOAD_NO_ENABLE_TIAN_MA, "place id not in tian ma config");
            return;
        }
        if (isPreload) {
            cacheRequested = true;
            cacheCallback = listener;
        } else {
            dataRequested = true;
            dataCallback = listener;
            // A realtime request drops any waiting preload listener, so only it hears the next
            // result; a preload request leaves a waiting realtime listener in place.
            cacheCallback = null;
        }
        // The cache is tested in preload mode first, then in realtime mode; a hit on either
        // notifies every recorded listener with the same object and sends no request.
        if (hasCachedAd(true)) {
            Logger.info(placeId + ":AdAggregationLoader [loadAd] getAdCache success from cache");
            notifyAdLoaded(cachedAd);
            return;
        }
        if (hasCachedAd(false)) {
            Logger.info(placeId + ":AdAggregationLoader [loadAd] getAdData success from cache");
            notifyAdLoaded(cachedAd);
            return;
        }
        // Example: a realtime load arrives while a preload request runs; it sets dataCallback and
        // returns here, and the preload's result then reaches both listeners.
        if (loading) {
            return;
        }
        loading = true;
        Logger.info(placeId + ":AdAggregationLoader [loadAd] start, isPreload " + isPreload);

        loader.loadAds(isPreload, new AdLoadListener() {
            @Override
            public void onError(int errCode, String errorMsg) {
                Logger.error(placeId + ":AdAggregationLoader [loadAd] onError, code is " + errCode + ", message is " + errorMsg);
                // Cleared before notifyError, so a listener calling loadAd from onError starts a
                // new request that stays marked as loading.
                loading = false;
                notifyError(errCode, errorMsg);
            }

            @Override
            public void onLoaded(AdObject ad) {
                Logger.info(placeId + ":AdAggregationLoader [loadAd] onAdLoad");
                // Stored before notifying, so a listener that calls showAd from onLoaded passes
                // the iAd == cachedAd check.
                cachedAd = ad;
                notifyAdLoaded(cachedAd);
                loading = false;
            }
        });
    }

    /**
     * 展示广告
     *
     * @param activity 当前页的activity
     * @param iAd  广告对象
     * @param listener 广告事件回调
     */
    public void showAd(Activity activity, AdObject iAd, AdErrorListener listener){
        Logger.error(iAd.getSource() + ":InterstitialAdManager [showInterstitialAd]");
        if (activity == null || activity.isFinishing()) {
            Logger.error(iAd.getSource() + ":InterstitialAdManager [showInterstitialAd] activity is null or isFinishing ");
            if (listener != null) {
                listener.onFailed(ERR_SHOW_NO_ACTIVITY, "activity is null or isFinishing");
            }
            return;
        }

        // Only the object this loader produced may be shown; an ad from another loader, such as
        // one built for an earlier activity, is refused.
        if (iAd != cachedAd) {
            Logger.error(iAd.getSource() + ":InterstitialAdAggregationLoader [showInterstitialAd] parameter error");
            if (listener != null) {
                listener.onFailed(ERR_SHOW_PARAM_ERROR, "parameter error");
            }
            return;
        }

        // Readiness is tested in realtime mode (false), even when the ad was loaded as a preload.
        if (!hasCachedAd(false)) {
            Logger.error(iAd.getSource() + ":InterstitialAdAggregationLoader [showInterstitialAd] reward video ad data not ready");
            if (listener != null) {
                listener.onFailed(ERR_SHOW_NO_DATA, "video ad data not load");
            }
            return;
        }
        // The cast needs the cached ad to be a BaseRewardAd; any other AdObject throws
        // ClassCastException here.
        BaseRewardAd baseRewardAd = (BaseRewardAd) iAd;
        baseRewardAd.setShowListener(new AdErrorListener() {
            @Override
            public void onFailed(int errCode, String errorMsg) {
                Logger.error(iAd.getSource() + ":InterstitialAdAggregationLoader [showInterstitialAd] onAdError, code is " + errCode);
                // The cache and listeners are cleared before the caller hears of the failure, so a
                // loadAd call from its onFailed starts a new request.
                resetState();
                clearCallbacks();
                if (listener != null) {
                    listener.onFailed(errCode, errorMsg);
                }
            }
        });
        baseRewardAd.show(activity);
    }

    /**
     * Listeners stay registered after success, so later cache hits notify them again until a
     * realtime load replaces them or an error clears them.
     */
    private void notifyAdLoaded(AdObject ad) {
        if (dataCallback != null) {
            dataCallback.onLoaded(ad);
        }
        if (cacheCallback != null) {
            cacheCallback.onLoaded(ad);
        }
    }

    private void notifyError(int code, String msg) {
        resetState();
        // Listeners are copied and cleared before they are called, so one that calls loadAd from
        // onError registers itself again and is not wiped afterwards.
        AdLoadListener data = dataCallback;
        AdLoadListener cache = cacheCallback;
        clearCallbacks();

        if (data != null) {
            data.onError(code, msg);
        }

        if (cache != null) {
            cache.onError(code, msg);
        }
    }

    private void resetState() {
        loading = false;
        dataRequested = false;
        cacheRequested = false;
        cachedAd = null;
    }

    private void clearCallbacks() {
        dataCallback = null;
        cacheCallback = null;
    }

    static final int ERR_LOAD_NO_ENABLE_TIAN_MA = 10009;
    static final int ERR_SHOW_PARAM_ERROR = 10005;
    static final int ERR_SHOW_NO_DATA = 10006;
    static final int ERR_SHOW_NO_ACTIVITY = 10007;
}
