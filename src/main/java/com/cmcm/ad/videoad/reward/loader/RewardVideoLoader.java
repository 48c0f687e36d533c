/*
 * Coordinates reward-video loading and showing for one placement. loadAd first answers from the
 * cached item when it is still usable; otherwise it starts a single load through the cache loader
 * and fans the results out to up to two stored listeners, one for auto loads and one for explicit
 * loads. showAd checks the activity, checks that the item is the cached instance and still valid,
 * then drives the item's show steps and reports each outcome. Listener fields, flags and the
 * cached item are shared by these paths and are cleared when a load completes or fails.
 */
package com.cmcm.ad.videoad.reward.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.providers.AdProviders;
import com.cmcm.ad.videoad.reward.adapter.BaseAd;
import com.cmcm.ad.reward.api.RewardVideoAdItem;
import com.cmcm.ad.reward.api.RewardVideoErrorHandler;
import com.cmcm.ad.reward.api.RewardVideoLoadListener;
import com.cmcm.ad.reward.api.RewardVideoMarker;

public class RewardVideoLoader {

    private String  placeId;

    /**
     * 缓存的广告数据
     */
    private RewardVideoAdItem loadedAd;

    //主线程handler
    private Handler mainHandler;

    /**
     * Built with the main-thread handler; its adapter list decides whether this placement is
     * configured at all.
     */
    private  com.cmcm.ad.reward.impl.RewardVideoLoader cacheLoader;

    private  Context context;

    public RewardVideoLoader(final Context context, final String placeId) {
        this.context = context;
        this.placeId = placeId;
        mainHandler = new Handler(Looper.getMainLooper());
        cacheLoader = new com.cmcm.ad.reward.impl.RewardVideoLoader(context, placeId, mainHandler);
    }

    /**
     * 是否有有效的广告缓存
     */
    public boolean hasAd(boolean forDisplay) {
        // A missing item counts as no ad; otherwise the item's own rules decide, with forDisplay
        // selecting the stricter display check.
        return loadedAd == null ? false : loadedAd.isAllowed(forDisplay);
    }

    /**
     * 加载ad
     *
     * @param isAutoLoad 是否是自动加载
     * @param adType     广告类型
     * @param listener   回调
     */
    public void loadAd(final boolean isAutoLoad, final int adType,
                       final RewardVideoLoadListener listener) {
        // step1 配置中没有此广告位
        if (cacheLoader.getAdapters().isEmpty()) {
            // Fails at once with 10009, before any listener is stored or any flag changes.
            listener.onError(10009, "place id not in tian ma config");
            return;
        }
        // step2 记录回调和状态
        if (isAutoLoad) {
            preloading = true;
            // A second call of the same kind replaces the earlier listener, so only the latest
            // auto listener and the latest explicit listener are notified.
            preloadCallback = listener;
        } else {
            requestingAd = true;
            loadCallback = listener;
        }
        // step3 先看缓存中是否有未展示的广告，有的话使用
        if (hasAd(true)) { // 有未展示广告

            AdLogger.logInfoTagged("RewardVideoAd", placeId
                    + ":RewardVideoAdAggregationLoader [loadRewardVideoAd] getAdCache success from cache");

            // onLoaded and onShown are both delivered immediately and the listeners are released,
            // without going through the cache loader.
            notifyLoaded(loadedAd);
            completeLoad(loadedAd); // 通知缓存就绪并清空回调
            return;
        }
        // step4 缓存中没有可使用的广告
        if (hasAd(false)) { // 内存中有可能已经展示的广告数据
            AdLogger.logInfoTagged("RewardVideoAd", placeId
                    + ":RewardVideoAdAggregationLoader [loadRewardVideoAd] getAdData success from cache");
            // The item passes only the lenient check, so listeners get onLoaded and stay
            // registered; no new load starts.
            notifyLoaded(loadedAd);
            return;
        }
        // step5 如果正在加载中，直接return
        if (loadInProgress) {
            // A running load reads the listener fields when it calls back, so the listener just
            // stored is notified without a second request.
            return;
        }
        // Cleared only by completeLoad or resetFlags, that is, after onShown or an error.
        loadInProgress = true;

        // step6 第三方层加载广告
        AdLogger.logInfoTagged("RewardVideoAd", placeId
                + ":RewardVideoAdAggregationLoader [loadRewardVideoAd] start, isPreload " + isAutoLoad);
        AdProviders.getInstance().getSettingsProvider()
                .report(placeId, (byte) 1, 0, (RewardVideoAdItem) null);
        cacheLoader.loadAd(isAutoLoad, adType, new RewardVideoLoadListener() {
            @Override
            public void onError(int code, String errorMessage) {
                AdLogger.logErrorTagged("RewardVideoAd", placeId
                        + ":RewardVideoAdAggregationLoader [loadRewardVideoAd] onError, code is " + code
                        + ", message is " + errorMessage);
                AdProviders.getInstance().getSettingsProvider()
                        .report(placeId, (byte) 4, code, (RewardVideoAdItem) null);
                // notifyError also clears loadedAd, so a failed load discards any item cached
                // earlier.
                notifyError(code, errorMessage);

            }

            @Override
            public void onLoaded(RewardVideoAdItem ad) { // 数据加载成功
                AdLogger.logInfoTagged("RewardVideoAd", placeId
                        + ":RewardVideoAdAggregationLoader [loadRewardVideoAd] onRewardVideoAdLoad");
                AdProviders.getInstance().getSettingsProvider()
                        .report(placeId, (byte) 2, 0, ad);


                // Cached before notifying, so a listener that calls hasAd or showAd from onLoaded
                // sees the new item.
                loadedAd = ad;
                notifyLoaded(ad);
            }

            @Override
            public void onShown(RewardVideoAdItem ad) { // 广告缓存完成
                AdLogger.logInfoTagged("RewardVideoAd", placeId
                        + ":RewardVideoAdAggregationLoader [loadRewardVideoAd] onRewardVideoAdCached");
                AdProviders.getInstance().getSettingsProvider()
                        .report(placeId, (byte) 3, 0, loadedAd);


                // Stamping the display time is what lets hasAd(true) pass afterwards; the cast
                // requires the cached item to be a BaseAd.
                if (loadedAd != null) {
                    ((BaseAd) loadedAd).markDisplayed();
                }

                completeLoad(loadedAd);
            }
        });
    }

    /**
     * 显示激励视频
     *
     * @param activity
     * @param ad
     * @param errorHandler
     * @param optionExecutor
     */
    public void showAd(Activity activity,
                       final RewardVideoAdItem ad, final RewardVideoErrorHandler errorHandler,
                       final RewardVideoMarker optionExecutor) {
        //  如果传入的Activity为null或正在结束,报错
        if (activity == null || activity.isFinishing()) {
            // Each rejection below reports its own code (10007, 10005 or 10006) through the
            // payload provider and the handler, if any, then returns without touching the cache or
            // the listeners.
            AdLogger.logErrorTagged("RewardVideoAd", ad.getPlacement()
                    + ":RewardVideoAdManager [showRewardVideoAd] activity is null or isFinishing ");
            AdProviders.getInstance().getPayloadProvider()
                    .report(placeId, (byte) 6, 10007, (RewardVideoAdItem) null);
            if (errorHandler != null) {
                errorHandler.onError(10007,
                        "activity is null or isFinishing");
            }
            return;
        }
        //  如果传入的RewardVideoAdItem与缓存中不一致,报错
        if (ad != loadedAd) {
            AdLogger.logErrorTagged("RewardVideoAd", ad.getPlacement()
                    + ":RewardVideoAdAggregationLoader [showRewardVideoAd] parameter error");
            AdProviders.getInstance().getPayloadProvider()
                    .report(placeId, (byte) 6, 10005, (RewardVideoAdItem) null);
            if (errorHandler != null) {
                errorHandler.onError(10005,
                        "parameter error");
            }
            return;
        }

        // Uses the lenient check, so an item that never received onShown can still be shown if it
        // is unshown and under half an hour old.
        if (!hasAd(false)) {
            AdLogger.logErrorTagged("RewardVideoAd", ad.getPlacement()
                    + ":RewardVideoAdAggregationLoader [showRewardVideoAd] reward video ad data not ready");
            AdProviders.getInstance().getPayloadProvider()
                    .report(placeId, (byte) 6, 10006, (RewardVideoAdItem) null);
            if (errorHandler != null) {
                errorHandler.onError(10006,
                        "video ad data not load");
            }
            return;
        }

        // The cast requires a BaseAd subclass; any other RewardVideoAdItem throws
        // ClassCastException here.
        BaseAd rewardAd =
                (BaseAd) ad;
        // Options and the error handler are bound before show runs, so errors raised during
        // display reach the handler below.
        rewardAd.showWithOptions(optionExecutor);

        rewardAd.showWithCallback(new RewardVideoErrorHandler() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                AdLogger.logErrorTagged("RewardVideoAd", ad.getPlacement()
                        + ":RewardVideoAdAggregationLoader [showRewardVideoAd] onAdError, code is "
                        + errorCode);
                AdProviders.getInstance().getPayloadProvider()
                        .report(placeId, (byte) 6, errorCode,
                                ad);

                // A show error drops the cached item and both listeners, so the next loadAd starts
                // a fresh request.
                resetFlags();
                clearCallbacks();

                if (errorHandler != null) {
                    errorHandler.onError(errorCode, errorMessage);
                }
            }
        });
        AdProviders.getInstance().getPayloadProvider()
                .report(placeId, (byte) 1,
                        0, ad);
        // In RewardAdImpl, show also marks the item shown, after which hasAd is false in both
        // modes and loadAd fetches a new item.
        rewardAd.show(activity);
    }

    // ------------------------------------------------

    private volatile boolean preloading;     // 正在尝试初始预加载
    private volatile boolean requestingAd;   // 正在请求广告中
    private volatile boolean loadInProgress; // 加载中
    private RewardVideoLoadListener preloadCallback;
    private RewardVideoLoadListener loadCallback;

    /**
     * Notifies both listeners without releasing them, so they can still receive onShown or onError
     * later.
     */
    private void notifyLoaded(RewardVideoAdItem ad) {
        if (preloadCallback != null) {
            preloadCallback.onLoaded(ad);
        }
        if (loadCallback != null) {
            loadCallback.onLoaded(ad);
        }
    }

    /**
     * Ends a load: sends onShown to each stored listener once, releases them and clears all three
     * flags, while loadedAd stays cached for showAd.
     */
    private void completeLoad(RewardVideoAdItem ad) {//广告缓存完成
        if (preloadCallback != null) {
            preloadCallback.onShown(ad);
            preloadCallback = null;
        }
        if (loadCallback != null) {
            loadCallback.onShown(ad);
            loadCallback = null;
        }
        loadInProgress = false;
        requestingAd = false;
        preloading = false;
    }

    private void notifyError(int code, String message) {
        resetFlags();
        RewardVideoLoadListener preload = preloadCallback;
        RewardVideoLoadListener load = loadCallback;
        // Callbacks are released before they run, so a listener registered during onError is kept.
        clearCallbacks();
        if (preload != null) {
            preload.onError(code, message);
        }
        if (load != null) {
            load.onError(code, message);
        }
    }

    /**
     * Unlike completeLoad, this also forgets the cached item; listeners are left alone, so each
     * caller pairs it with clearCallbacks.
     */
    private void resetFlags() {
        loadInProgress = false;
        requestingAd = false;
        preloading = false;

        loadedAd = null;
    }

    private void clearCallbacks() {
        preloadCallback = null;
        loadCallback = null;
    }
}
