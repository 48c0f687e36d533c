/*
 * Coordinates loading and showing of one full-screen video ad per place id, keeping at most one
 * loaded ad in cachedAd and at most one inner load in flight. loadAd registers a load or preload
 * callback and answers from the cache when it can. Otherwise it starts the inner FullScreenLoader,
 * whose onLoaded fills the cache and whose onShown ends the request through finishLoad.
 * notifyLoaded, finishLoad and notifyError pass results to both registered callbacks. showAd
 * accepts only the exact instance held in cachedAd, and a show error wipes the cache, flags and
 * callbacks so the next loadAd starts over.
 */
package com.cmcm.ad.videoad.fullscreen.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmcm.ad.providers.AdProviders;
import com.cmcm.ad.videoad.fullscreen.base.BaseFullScreenVideoAd;
import com.cmcm.ad.videoad.load.fullscreen.FullScreenLoader;
import com.cmcm.ad.videoad.load.callback.AdErrorListener;
import com.cmcm.ad.videoad.load.callback.AdListener;
import com.cmcm.ad.videoad.load.callback.AdResult;
import com.cmcm.ad.videoad.load.callback.AdShowOptions;
import com.special.utils.Logger;

public class FullScreenVideoLoader {

    private String placeId;
    private Context context;
    private FullScreenLoader adLoader;
    private Handler mainHandler;
    /**
     * Set by loadAd for its request kind, and cleared together with preloadRequested by finishLoad
     * or resetFlags.
     */
    private volatile boolean loadRequested;
    private volatile boolean preloadRequested;
    /**
     * The last ad delivered by the inner loader's onLoaded; showAd compares against this
     * reference, and only resetFlags drops it.
     */
    private AdResult cachedAd;
    private boolean showFlag = false;
    /**
     * Stops a second inner load from starting while one is running; finishLoad or resetFlags
     * clears it.
     */
    private volatile boolean loading;
    private AdListener loadCallback;
    private AdListener preloadCallback;
    public boolean isLoadRequested() {
        return loadRequested;
    }
    public boolean isPreloadRequested() {
        return preloadRequested;
    }
    /**
     * needCache selects the check: loadAd tries true first to finish a request outright, then
     * false to report onLoaded only.
     */
    public boolean hasAd(boolean needCache) {
        return cachedAd != null && cachedAd.isShowable(needCache);
    }


    public FullScreenVideoLoader(Context context, String placeId) {
        this.context = context;
        this.placeId = placeId;
        // The handler is bound to the main looper whatever thread builds this object, and it is
        // handed to the inner loader.
        mainHandler = new Handler(Looper.getMainLooper());
        adLoader = new FullScreenLoader(context, placeId, mainHandler);
    }

    public void loadAd(boolean isPreload, int refreshInterval, AdListener callback) {
        // With no loaders for the place id, the callback fails at once with 10009, and nothing is
        // registered or flagged.
        if (adLoader.getLoaders().isEmpty()) {
            callback.onError(10009, "place id not in tian ma config");
            return;
        }

        if (isPreload) {
            preloadRequested = true;
            preloadCallback = callback;
        } else {
            loadRequested = true;
            loadCallback = callback;
            preloadCallback = null;
        }

        // A cache that passes the needCache check answers both steps at once: onLoaded, then
        // onShown via finishLoad, which also clears callbacks and flags.
        if (hasAd(true)) {
            Logger.infoWithTag("FullScreenAd",
                    placeId + ":FullScreenVideoAdAggregationLoader "
                            + "[loadFullScreenVideoAd] getAdCache success from cache");
            notifyLoaded(cachedAd);
            finishLoad(cachedAd);
            return;
        }

        // An ad that passes only the looser check gets onLoaded, but the callbacks stay registered
        // until a later finishLoad or notifyError.
        if (hasAd(false)) {
            Logger.infoWithTag("FullScreenAd",
                    placeId + ":FullScreenVideoAdAggregationLoader "
                            + "[loadFullScreenVideoAd] getAdData success from cache");
            notifyLoaded(cachedAd);
            return;
        }

        // A load already in flight keeps the newly registered callback, and that callback is
        // answered when the running load calls back.
        if (loading) {
            return;
        }

        loading = true;
        Logger.infoWithTag("FullScreenAd",
                placeId + ":FullScreenVideoAdAggregationLoader "
                        + "[loadFullScreenVideoAd] start, isPreload " + isPreload);

        AdProviders.getInstance().getSettingsProvider()
                .report(placeId, (byte) 1, 0, (AdResult) null);
        adLoader.loadAd(isPreload, refreshInterval, new AdListener() {
            @Override
            public void onError(int errorCode, String message) {
                Logger.errorWithTag("FullScreenAd",
                        placeId + ":FullScreenVideoAdAggregationLoader "
                                + "[loadFullScreenVideoAd] onError, code is " + errorCode
                                + ", message is " + message);
                AdProviders.getInstance().getSettingsProvider()
                        .report(placeId, (byte) 4, errorCode, (AdResult) null);
                // notifyError also clears cachedAd, so an ad loaded earlier can no longer be
                // shown.
                notifyError(errorCode, message);
            }

            @Override
            public void onLoaded(AdResult ad) {
                Logger.infoWithTag("FullScreenAd",
                        placeId + ":FullScreenVideoAdAggregationLoader "
                                + "[loadFullScreenVideoAd] onFullScreenVideoAdLoad");
                AdProviders.getInstance().getSettingsProvider()
                        .report(placeId, (byte) 2, 0, ad);
                // Stored before notifying, so a callback that calls hasAd or showAd from onLoaded
                // sees this ad.
                cachedAd = ad;
                notifyLoaded(cachedAd);
            }

            @Override
            public void onShown(AdResult ad) {
                Logger.infoWithTag("FullScreenAd",
                        placeId + ":FullScreenVideoAdAggregationLoader "
                                + "[loadFullScreenVideoAd] onFullScreenVideoAdCached");
                AdProviders.getInstance().getSettingsProvider()
                        .report(placeId, (byte) 3, 0, cachedAd);
                if (cachedAd != null) {
                    ((BaseFullScreenVideoAd) cachedAd).recordFirstShow();
                }
                // Ends the request: callbacks get onShown and are released, and loading is cleared
                // so the next loadAd can start a new inner load.
                finishLoad(cachedAd);
            }
        });
    }

    public void showAd(Activity activity, final AdResult ad, final AdErrorListener errorListener,
            AdShowOptions adOption) {
        if (activity == null || activity.isFinishing()) {
            Logger.errorWithTag("FullScreenAd", ad.getPlaceId()
                    + ":FullScreenVideoAdAggregationLoader "
                    + "[showFullScreenVideoAd] activity is null or isFinishing ");
            AdProviders.getInstance().getPayloadProvider()
                    .report(placeId, (byte) 6, 10007, (AdResult) null);
            if (errorListener != null) {
                errorListener.onError(10007,
                        "activity is null or isFinishing");
            }
            return;
        }

        // This is an identity check, so only the instance in cachedAd can be shown; an ad kept
        // from before a reset, when cachedAd is null, is rejected with 10005.
        if (ad != cachedAd) {
            Logger.errorWithTag("FullScreenAd", ad.getPlaceId()
                            + ":FullScreenVideoAdAggregationLoader [showFullScreenVideoAd] parameter error");
            AdProviders.getInstance().getPayloadProvider()
                    .report(placeId, (byte) 6, 10005, (AdResult) null);

            if (errorListener != null) {
                errorListener.onError(10005, "parameter error");
            }
            return;
        }

        // Uses the looser check, so an ad that is showable without cache may still be shown.
        if (!hasAd(false)) {
            Logger.errorWithTag("FullScreenAd",
                    ad.getPlaceId() + ":FullScreenVideoAdAggregationLoader "
                            + "[showFullScreenVideoAd] full screen video ad data not ready");
            AdProviders.getInstance().getPayloadProvider()
                    .report(placeId, (byte) 6, 10006, (AdResult) null);

            if (errorListener != null) {
                errorListener.onError(10006, "video ad data not load");
            }
            return;
        }

        BaseFullScreenVideoAd adWrapper = (BaseFullScreenVideoAd) ad;
        // Both calls are made before show, so the options and the error listener are given to the
        // ad before it starts.
        adWrapper.fetchWithCallback(adOption);

        adWrapper.fetch(new AdErrorListener() {
            @Override public void onError(int errorCode, String message) {
                Logger.errorWithTag("FullScreenAd",
                        ad.getPlaceId() + ":FullScreenVideoAdAggregationLoader "
                                + "[showFullScreenVideoAd] onAdError, code is " + errorCode);
                AdProviders.getInstance().getPayloadProvider().report(placeId,
                        (byte) 6, errorCode, ad);

                // A show failure discards the cached ad, all flags and both load callbacks, so the
                // next loadAd starts a fresh inner load.
                resetFlags();
                clearCallbacks();

                if (errorListener != null) {
                    errorListener.onError(errorCode, message);
                }
            }
        });

        AdProviders.getInstance().getPayloadProvider()
                .report(placeId, (byte) 1, 0, ad);

        adWrapper.show(activity);
    }

    /**
     * Callbacks stay registered here; only finishLoad and notifyError release them.
     */
    private void notifyLoaded(AdResult ad) {
        if (loadCallback != null) {
            loadCallback.onLoaded(ad);
        }
        if (preloadCallback != null) {
            preloadCallback.onLoaded(ad);
        }
    }

    private void finishLoad(AdResult ad) {
        if (loadCallback != null) {
            loadCallback.onShown(ad);
            loadCallback = null;
        }
        if (preloadCallback != null) {
            preloadCallback.onShown(ad);
            preloadCallback = null;
        }
        loading = false;
        loadRequested = false;
        preloadRequested = false;
    }

    private void notifyError(int code, String msg) {
        resetFlags();
        // Callbacks are copied and cleared before they are invoked, so one that calls loadAd again
        // from onError registers a new callback that is not wiped afterwards.
        AdListener load = loadCallback;
        AdListener preload = preloadCallback;
        clearCallbacks();
        if (load != null) {
            load.onError(code, msg);
        }
        if (preload != null) {
            preload.onError(code, msg);
        }
    }

    /**
     * Unlike finishLoad, this also drops cachedAd; clearCallbacks clears the callbacks separately.
     */
    private void resetFlags() {
        showFlag = false;
        loading = false;
        loadRequested = false;
        preloadRequested = false;
        cachedAd = null;
    }

    private void clearCallbacks() {
        loadCallback = null;
        preloadCallback = null;
    }
}
