/*
 * Process-wide entry point that routes full-screen video ad requests to one FullScreenVideoAdLogic
 * per placement id. Each logic is created on first use and cached for the life of the singleton.
 * Every public method checks its inputs, reports failures with code 10000 (empty placement) or
 * 10001 (no ad result), and then delegates. Showing takes the placement from the AdResult itself
 * rather than from an argument. fetchAd is the strictest: a null listener throws instead of being
 * skipped.
 */
package com.cmcm.ad.videoad.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.videoad.load.callback.AdErrorListener;
import com.cmcm.ad.videoad.load.callback.AdListener;
import com.cmcm.ad.videoad.load.callback.AdProvider;
import com.cmcm.ad.videoad.load.callback.AdRequester;
import com.cmcm.ad.videoad.load.callback.AdResult;
import com.cmcm.ad.videoad.load.callback.AdShowOptions;
import com.special.base.application.BaseApplication;
import com.special.utils.Logger;

import java.util.HashMap;

public class FullScreenVideoAdManager implements AdRequester {
    private Context context;
    /**
     * Keyed by placement id and accessed only inside the synchronized getOrCreateLogic, which
     * keeps this plain HashMap consistent across threads.
     */
    private HashMap<String, AdProvider> placeLogics;
    /**
     * Read without a lock in getInstance; volatile makes a fully constructed manager visible to
     * every thread that sees a non-null value.
     */
    private static volatile FullScreenVideoAdManager instance = null;

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two racing threads from each building a manager.
     */
    public static FullScreenVideoAdManager getInstance() {
        if (instance == null) {
            synchronized (FullScreenVideoAdManager.class) {
                if (instance == null) {
                    instance = new FullScreenVideoAdManager(BaseApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    private FullScreenVideoAdManager(Context context) {
        placeLogics = new HashMap<>();
        this.context = context;
    }

    /**
     * 当前广告位是否有有效广告缓存
     *
     * @return true：当前缓存广告可用  false：当前缓存广告不可用，需要重新拉取
     */
    @Override
    public boolean isAdValid(String placeId, boolean isCacheStrategy) {
        if (TextUtils.isEmpty(placeId)) {
            String errorMsg = "placeId is empty ";
            Logger.errorWithTag("FullScreenAd", placeId + ":FullScreenVideoAdManager [isFullScreenVideoAdValid] " + errorMsg);
            return false;
        }

        // Even a validity query creates and caches a logic for the placement if none exists yet.
        return getOrCreateLogic(placeId).isAdValid(isCacheStrategy);
    }

    /**
     * fetch 广告数据
     */
    @Override
    public void fetchAd(String placeId, int fetchPriority, AdListener fetchListener) {
        // The listener is checked before the placement because the empty-placement path below
        // reports through it. A null listener is logged and then thrown as a RuntimeException.
        if (fetchListener == null) {
            String errorMsg = "listener is null ";
            Logger.errorWithTag("FullScreenAd", placeId + ":FullScreenVideoAdManager [fetchFullScreenVideoAd] " + errorMsg);
            throw new RuntimeException(placeId + ":FullScreenVideoAdManager [fetchFullScreenVideoAd] " + errorMsg);
        }

        if (TextUtils.isEmpty(placeId)) {
            String errorMsg = "place id is empty";
            fetchListener.onError(10000, errorMsg);
            Logger.errorWithTag("FullScreenAd", placeId + ":FullScreenVideoAdManager [fetchFullScreenVideoAd] placeId is empty ");
            return;
        }

        getOrCreateLogic(placeId).fetchAd(fetchPriority, fetchListener);
    }

    /**
     * preload 广告数据
     */
    @Override
    public void preloadAd(String placeId, int preloadPriority, AdListener preloadListener) {
        // Unlike fetchAd, preload tolerates a null listener: the error is only logged.
        if (TextUtils.isEmpty(placeId)) {
            if (preloadListener != null) {
                preloadListener.onError(10000, "place id is empty");
            }
            Logger.errorWithTag("FullScreenAd", placeId + ":FullScreenVideoAdManager [preloadFullScreenVideoAd] placeId is empty");
            return;
        }

        getOrCreateLogic(placeId).preloadAd(preloadPriority, preloadListener);
    }

    /**
     * 展示全屏视频广告
     */
    @Override
    public void loadAd(Activity activity, AdResult result, final AdErrorListener errorListener) {
        // Despite its name, this shows an already fetched ad, forwarding to showWithListener with
        // no show options.
        showWithListener(activity, result, errorListener, null);
    }

    /**
     * 展示全屏视频广告
     */
    public void showWithListener(Activity activity, AdResult result, final AdErrorListener errorListener, AdShowOptions showOptions) {
        if (result == null) {
            Logger.errorWithTag("FullScreenAd", "FullScreenVideoAdManager [showFullScreenVideoAd] IFullScreenVideoAd is null ");

            if (errorListener != null) {
                errorListener.onError(10001, "IFullScreenVideoAd is null");
            }
            return;
        }

        // Routing uses the placement stored on the result, so the ad goes to the logic registered
        // under its own id.
        String placeId = result.getPlaceId();
        if (TextUtils.isEmpty(placeId)) {
            String errorMsg = "place id is empty";
            Logger.errorWithTag("FullScreenAd", placeId + ":FullScreenVideoAdManager [showFullScreenVideoAd] placeId is empty ");
            if (errorListener != null) {
                errorListener.onError(10000, errorMsg);
            }
            return;
        }

        getOrCreateLogic(placeId).showAd(activity, result, errorListener, showOptions);
    }

    /**
     * Synchronized on the manager, so two threads asking for the same new id share one provider
     * instead of each creating one and overwriting the other. Example: the first call with "p1"
     * builds and stores a logic, and every later "p1" call returns that same object.
     */
    private synchronized AdProvider getOrCreateLogic(String placeId) {
        AdProvider provider = placeLogics.get(placeId);
        if (provider == null) {
            provider = new FullScreenVideoAdLogic(context, placeId);
            placeLogics.put(placeId, provider);
        }
        return provider;
    }

}
