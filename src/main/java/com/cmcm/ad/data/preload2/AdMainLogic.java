/*
 * Coordinates ad delivery for one placement id. It serves ads from a cache, starts background
 * loads through a loader, and reports the results to waiting listeners. initialize() runs after
 * setPosId: it builds the config reader, loader and cache, then applies a JSON config that sets
 * request counts, cache limits and a request version. requestAd returns a usable cached item and
 * queues a refill on the ad thread pool; on a miss it queues the listener and starts a load. Every
 * load reports back through the one shared loadCallback. That callback notifies the listeners,
 * caches each returned item, serves one waiting listener per item and, once the batch is done,
 * runs a capped automatic re-check of the cache.
 */
package com.cmcm.ad.data.preload2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.adhandlelogic.api.AdListener;
import com.cmcm.ad.config.ProviderHolder;
import com.cmcm.ad.data.cache2.AdCacheManager;
import com.cmcm.ad.data.config.ConfigReader;
import com.cmcm.ad.data.config.impl.ConfigDelegate;
import com.cmcm.ad.data.config.json.JsonConfigReader;
import com.cmcm.ad.data.config.prefs.SplashShowCounter;
import com.cmcm.ad.data.contract.AdLoader;
import com.cmcm.ad.data.contract.AdProvider;
import com.cmcm.ad.data.contract.AdRequest;
import com.cmcm.ad.data.contract.TaskCallback;
import com.cmcm.ad.data.impl.AdLoaderWrapper;
import com.cmcm.ad.data.core.item.AdItem;
import com.cmcm.ad.data.rules.ValueHolder;
import com.cmcm.ad.data.thirdparty.AdThreadPool;
import com.cmcm.ad.util.FeatureSwitch;
import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.interfaces.AdLifecycle;
import com.cmcm.ad.interfaces.AdPayload;
import com.cmcm.ad.interfaces.TypedSettings;
import com.cmcm.ad.providers.AdProviders;
import com.cmcm.ad.ui.bitmapcache.ImageLoader;
import com.special.base.application.BaseApplication;
import com.special.concurrent.background.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Callers reach this object through requestAd, setListener, preload and release, while the cache
 * manager calls back into it through onAdCached.
 */
public class AdMainLogic implements TaskCallback, AdProvider {

    private ConfigReader adSource = null;
    private AdRequest cacheStore = null;
    private AdLoader preloader = null;
    /**
     * Must be set through setPosId before initialize or requestAd, because it selects both the
     * provider config and the JSON section that applyConfig reads.
     */
    private String posId = null;
    /**
     * Holds listeners waiting after requestAd misses, served oldest first. The list object is also
     * the lock for compound check-then-act steps, which matches the mutex
     * Collections.synchronizedList uses internally.
     */
    private List<AdListener> fetchListeners = Collections.synchronizedList(new ArrayList<AdListener>(1));
    /**
     * Holds listeners registered by setListener. They get onLoaded on every successful batch and
     * are removed one per cached item, or all at once on failure.
     */
    private List<AdLifecycle> preloadListeners = Collections.synchronizedList(new ArrayList<AdLifecycle>(1));

    private boolean needLoadImg = false;
    private boolean needCache = true;

    /**
     * Member variables for initialization
     */
    private boolean initialized = false;
    /**
     * Guards only the initialized flag, which is read and written through isInitialized and
     * markInitialized.
     */
    private final Object initLock = new Object();
    private final Object preloadLock = new Object();
    private final Object listenerLock = new Object();
    private AdConfig adConfig = null;
    /**
     * Set to true only when initialize() finds a non-empty provider config; release() never sets
     * it.
     */
    private boolean configLoaded = false;

    public boolean loading = false;
    public boolean ready = false;

    /**
     * Counts consecutive automatic refreshes started by checkCacheAndPreload. It is reset to zero
     * by onAdCached and when the cap of two is reached.
     */
    private AtomicInteger autoCheckCount = new AtomicInteger(0);
    /**
     * Counts the items from the latest successful batch that still await per-item handling; when
     * it drops to zero, the automatic cache re-check runs.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);

    /**
     * When the provider has no config, posId itself is passed to applyConfig as the config text.
     * configLoaded then stays false, so warnIfNotInit keeps warning.
     */
    public void initialize() {
        initComponents();

        String config = ProviderHolder.getInstance().getProvider().getConfig(posId);
        logEvent("AdMainLogic", posId, "init_adPosDefaultCfg", "start", (config == null ? null : config));
        if (TextUtils.isEmpty(config)) {
            logEvent("AdMainLogic", posId, "init_adPosDefaultCfg", "fail", null);
            config = posId;
        } else {
            configLoaded = true;
        }

        applyConfig(config);
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    /**
     * Each call creates new loader and cache objects and replaces the previous ones. The cache
     * listener is registered last so that it is attached to the new cache.
     */
    private void initComponents() {
        adSource = ConfigDelegate.getInstance();
        preloader = new AdLoaderWrapper();
        cacheStore = new AdCacheManager();
        registerCacheListener();
    }

    @Override
    public AdItem requestAd(String slotId, AdListener listener, boolean forceNew, Bundle extras) {
        logEvent("AdMainLogic", posId, "userFetchAd", "start", null);
        warnIfNotInit();

        // Requests for any other slot are rejected with stat code 205 and a null result. posId
        // must be non-null here, or this comparison throws.
        if (posId.compareToIgnoreCase(slotId) != 0) {
            AdProviders.getInstance().getHandlerProvider().reportStat(slotId, (byte) 1, 10, 205, 0);
            return null;
        }

        boolean hasAd = false;
        boolean resetAd = false;
        AdItem adItem = cacheStore.createListener(forceNew);
        hasAd = null != adItem;

        // An item that needs a reset is discarded along with the cache contents and handled as a
        // miss, but the follow-up load uses option 4 instead of 1 or 7.
        if (null != adItem && adItem.needsReset()) {
            resetAd = true;
            hasAd = false;
            cacheStore.release();
            adItem = null;
        }

        // Follow-up loads by case: a hit refills with option 2; a miss with a listener fetches
        // with 1, or 4 after a reset; a miss without a listener refills with 7, or 4 after a
        // reset. Only the fetch path skips the cache's isLoaded() gate.
        if (hasAd) {
            //report getAd
            AdProviders.getInstance().getHandlerProvider().reportAction(slotId, (byte) 1, 1);
            asyncPreloadWithExtras((byte) 2, extras);
            logEvent("AdMainLogic", posId, "userFetchAd", "success",
                    (adItem == null ? null : adItem.getTypeName() + " ad type:" + adItem.getDefault()));
        } else if (null != listener) {
            logEvent("AdMainLogic", posId, "userFetchAd", "fail", "startAsyncPreload");
            if (resetAd) {
                asyncFetch((byte) 4, listener, extras);
            } else {
                asyncFetch((byte) 1, listener, extras);
            }
        } else {
            if (resetAd) {
                asyncPreloadWithExtras((byte) 4, extras);
            } else {
                asyncPreloadWithExtras((byte) 7, extras);
            }
        }

        // Returns null on any miss; a listener, if one was given, receives the result later
        // through loadCallback.
        return adItem;
    }

    @Override
    public void setListener(String slotId, AdLifecycle listener) {
        logEvent("AdMainLogic", posId, "userStartPreload", "start", null);
        // When isLoaded() is false, the listener gets onInit at once and no load starts;
        // asyncPreload would skip the load in that state anyway.
        if (!cacheStore.isLoaded()) {
            logEvent("AdMainLogic", posId, "userStartPreload", "success", "no need to preload");
            if (null != listener) {
                listener.onInit();
            }

            return;
        }

        if (null != listener) {
            addPreloadListener(listener);
        }

        asyncPreload((byte) 2);
    }

    @Override
    public void preload(String slotId) {
        logEvent("AdMainLogic", posId, "bgStartPreload", "start", null);
        // Option 3 marks a background preload. No listener is added, so results reach only the
        // cache and any listeners already queued.
        asyncPreload((byte) 3);
    }

    /**
     * Iterates a snapshot, so listeners added or removed during callbacks cannot break the loop.
     * Listeners stay registered and are handled again per item afterwards.
     */
    private void notifyFetchListeners(List<com.cmcm.ad.interfaces.AdItem> list) {
        final int LISTENER_COUNT = fetchListeners.size();
        if (0 == LISTENER_COUNT) {
            return;
        }

        List<AdListener> cloneList = new ArrayList<AdListener>(LISTENER_COUNT);
        cloneList.addAll(fetchListeners);

        for (AdListener one : cloneList) {
            if (null == one) {
                continue;
            }

            one.onAdsRefreshed(list);
        }
    }

    /**
     * Uses the same snapshot approach as notifyFetchListeners and likewise keeps the listeners
     * queued.
     */
    private void notifyPreloadSuccess() {
        final int LISTENER_COUNT = preloadListeners.size();
        if (0 == LISTENER_COUNT) {
            return;
        }

        List<AdLifecycle> cloneList = new ArrayList<AdLifecycle>(LISTENER_COUNT);
        cloneList.addAll(preloadListeners);

        for (AdLifecycle one : cloneList) {
            if (null == one) {
                continue;
            }

            one.onLoaded();
        }
    }

    /**
     * Drains up to the size seen at entry, removing the oldest listener on each pass and calling
     * onError while still holding the list lock. The size re-check stops the loop early if another
     * thread has emptied the list.
     */
    private void failFetchListeners(AdPayload error) {
        final int LISTENER_COUNT = fetchListeners.size();
        if (0 == LISTENER_COUNT) {
            return;
        }

        for (int i = 0; i < LISTENER_COUNT; i++) {
            synchronized (fetchListeners) {
                if (fetchListeners.size() <= 0) {
                    break;
                }

                AdListener listener = fetchListeners.remove(0);
                if (null != listener) {
                    listener.onError(error);
                }
            }
        }
    }

    /**
     * Performs the same drain as failFetchListeners, with onPayload as the callback, but each pass
     * locks preloadLock rather than the list itself.
     */
    private void failPreloadListeners(AdPayload error) {
        final int LISTENER_COUNT = preloadListeners.size();
        if (0 == LISTENER_COUNT) {
            return;
        }

        for (int i = 0; i < LISTENER_COUNT; i++) {
            synchronized (preloadLock) {
                if (preloadListeners.size() <= 0) {
                    break;
                }

                AdLifecycle listener = preloadListeners.remove(0);
                if (null != listener) {
                    listener.onPayload(error);
                }
            }
        }
    }

    /**
     * 通知上个加载成功
     */
    private void notifyAdSuccessToListener(byte type) {
        //notify to fetch
        AdListener singleFetchListener = this.removeFirstFetchListener();
        // Called once per batch item, so each item serves at most one fetch listener and one
        // preload listener, oldest first. The fetch listener gets a fresh item drawn from the
        // cache, not the batch item, and gets error code 3 if the cache yields none.
        if (null != singleFetchListener) {
            com.cmcm.ad.interfaces.AdItem ad = cacheStore.createListener(false);
            if (ad == null) {
                logEvent("AdMainLogic", posId, "notifyAdSuccessToListener_fetch", "fail", (ad == null ? null : ad.getTypeName()));
                singleFetchListener.onError(new ValueHolder(3));
            } else {
                List<com.cmcm.ad.interfaces.AdItem> cloneList = new ArrayList<com.cmcm.ad.interfaces.AdItem>();
                cloneList.add(ad);

                logEvent("AdMainLogic", posId, "notifyAdSuccessToListener_fetch", "success", (ad == null ? null : ad.getTypeName()));
                AdLogger.logInfoTagged("AdLogic", "notifySingleAdFetchListenerAdSuccess: adPreloadListener onAdFetchSuccess");
                singleFetchListener.onAdsLoaded(cloneList);

                // Action 4 is reported with the option of the load that produced the batch.
                AdProviders.getInstance().getHandlerProvider().reportAction(posId, type, 4);
            }
        }

        //notify to preload
        AdLifecycle singlePreloadListener = this.removePreloadListener();
        AdLogger.logInfoTagged("AdLogic", "notifySingleAdFetchListenerAdSuccess: adPreloadListener = " + singlePreloadListener);
        if (null != singlePreloadListener) {
            logEvent("AdMainLogic", posId, "notifyAdSuccessToListener_preload", "success", "");
            singlePreloadListener.onInit();
        }
        // Example: a batch of 3 sets pendingCount to 3; the calls bring it to 2, 1 and then 0, and
        // the third call starts an automatic check with option 6.
        if (pendingCount.decrementAndGet() == 0) {
            checkCacheAndPreload((byte) 6);
        }
    }

    /**
     * 通知加载失败
     */
    private void notifyFailToListeners() {
        //notify to fetch
        AdListener singleFetchListener = this.removeFirstFetchListener();
        // Unlike the loader's failure path, this fails only the oldest fetch listener and the
        // oldest preload listener; the others stay queued for a later load.
        if (null != singleFetchListener) {
            singleFetchListener.onError(new ValueHolder(3));
        }

        //notify to preload
        AdLifecycle singlePreloadListener = this.removePreloadListener();
        if (null != singlePreloadListener) {
            singlePreloadListener.onPayload(new ValueHolder(3));
        }
    }

    private void addOneAdToCache(AdItem item, boolean option) {
        logEvent("AdMainLogic", posId, "addOneAdToCache", "success", null);
        AdLogger.logDebugTagged("AdLogic", "开始将广告加入缓存. posid = " + posId);
        // The option flag is passed to the cache unchanged; checkIsNeedToLoadAdRes always passes
        // false.
        cacheStore.setResult(item, option);
    }

    private void checkIsNeedToLoadAdRes(byte type, List<AdItem> items) {
        logEvent("AdMainLogic", posId, "checkIsNeedToLoadAdRes", "start", null);
        boolean pushSuccess = false;
        // items is non-null here because loadCallback calls this only with a non-null list. An
        // empty list leaves pendingCount unchanged, skips the loop and falls through to stat 201
        // and notifyFailToListeners.
        if (items != null && !items.isEmpty()) {
            pendingCount.set(items.size());
        }
        for (AdItem item : items) {
            pushSuccess = true;
            logEvent("AdMainLogic", posId, "checkIsNeedToLoadAdRes", "fail", "not preloadResUrl" + (item == null ? null : item.getTypeName()));
            // Each item is tagged with the shared adConfig, its image fetch is queued and it is
            // cached before listeners are served, so the fetch listener can draw it from the
            // cache.
            setAdConfig(item, adConfig);

            loadAdImage(item);
            addOneAdToCache(item, false);
            notifyAdSuccessToListener(type);
        }

        if (!pushSuccess) {
            AdProviders.getInstance().getHandlerProvider().reportStat(posId, type, 10, 201, 0);
            notifyFailToListeners();
        }
    }

    private void loadAdImage(final AdItem ad) {
        // Items without an image URL are skipped; otherwise the download is posted to
        // BackgroundThread, so the caller does not wait for the image.
        if (ad == null || TextUtils.isEmpty(ad.getImageUrl())) {
            return;
        }

        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.preload(BaseApplication.getAppContext(), ad.getImageUrl());
            }
        });
    }

    private void asyncPreload(final byte option) {
        AdThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The isLoaded() check runs on the pool thread, so it reads the cache state when
                // the task runs, not when it was queued.
                if (cacheStore.isLoaded()) {
                    warnIfNotInit();
                    logEvent("AdMainLogic", posId, "asyncPreload", "start", null);
                    preloader.refreshAd(option, loadCallback, null);
                }
            }
        });
    }

    /**
     * Works like asyncPreload but forwards the caller's extras to the loader.
     */
    private void asyncPreloadWithExtras(final byte option, final Bundle extras) {
        AdThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (cacheStore.isLoaded()) {
                    warnIfNotInit();
                    logEvent("AdMainLogic", posId, "asyncPreload", "start", null);
                    preloader.refreshAd(option, loadCallback, extras);
                }
            }
        });
    }

    private void asyncFetch(final byte option, AdListener listener, final Bundle extras) {
        // The listener is queued before the task is submitted, so the shared callback finds it
        // however soon the loader answers. Unlike the preload paths, loadAd runs without checking
        // isLoaded().
        addFetchListener(listener);

        AdThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                warnIfNotInit();
                preloader.loadAd(option, loadCallback, extras);
            }
        });
    }

    private void addFetchListener(AdListener listener) {
        synchronized (fetchListeners) {
            // Holding the list's own lock makes contains-then-add atomic, so concurrent add calls
            // queue a given listener at most once.
            if (!fetchListeners.contains(listener)) {
                fetchListeners.add(listener);
            }
        }
    }

    private void addPreloadListener(AdLifecycle listener) {
        synchronized (preloadListeners) {
            if (!preloadListeners.contains(listener)) {
                preloadListeners.add(listener);
            }
        }
    }

    /**
     * Returns null when nothing is waiting. Removing index 0 gives first-registered, first-served
     * order.
     */
    private AdListener removeFirstFetchListener() {
        synchronized (fetchListeners) {
            AdListener ret = null;
            if (fetchListeners.size() > 0) {
                ret = fetchListeners.remove(0);
            }
            return ret;
        }
    }

    private AdLifecycle removePreloadListener() {
        synchronized (preloadListeners) {
            AdLifecycle ret = null;
            if (preloadListeners.size() > 0) {
                ret = preloadListeners.remove(0);
            }
            return ret;
        }
    }

    /**
     * Called after a null batch to drop any listener added while the fail pass was running.
     */
    private void clearFetchListeners() {
        synchronized (fetchListeners) {
            fetchListeners.clear();

        }
    }

    private void clearPreloadListeners() {
        synchronized (preloadListeners) {
            preloadListeners.clear();

        }
    }

    /**
     * load listener
     */
    private AdLoader.AdLoaderCallback loadCallback = new AdLoader.AdLoaderCallback() {
        // One callback instance is shared by every load, so results are not tied to the request
        // that started them, and any queued listener may receive them.
        @Override
        public void onLoaded(byte option, List<AdItem> list) {

            // A null list counts as failure: code 200 is reported, every queued listener fails
            // with code 3, and then both lists are cleared.
            if (null == list) {
                AdProviders.getInstance().getHandlerProvider().reportStat(posId, option, 10, 200, 0);
                AdPayload error = new ValueHolder(3);
                failFetchListeners(error);
                failPreloadListeners(error);

                clearFetchListeners();
                clearPreloadListeners();
            } else {
                loading = false;
                AdProviders.getInstance().getHandlerProvider().reportStat(posId, option, 2, 0, list.size());

                // Copies the loader's items into a list of the interface type that the listener
                // callbacks expect.
                List<com.cmcm.ad.interfaces.AdItem> cloneList = new ArrayList<com.cmcm.ad.interfaces.AdItem>(list.size());
                cloneList.addAll(list);
                notifyFetchListeners(cloneList);
                notifyPreloadSuccess();

                logEvent("AdMainLogic", posId, "LoaderAdListener", "success", null);

                // Runs after the broadcast notifications. Listeners first get onAdsRefreshed or
                // onLoaded, and then the per-item handling removes them one per item.
                checkIsNeedToLoadAdRes(option, list);
            }
        }

        @Override
        public void onError(byte option, int error) {
            // The loader's error code goes only into the stat report; listeners always receive
            // code 3.
            loading = false;

            AdProviders.getInstance().getHandlerProvider().reportStat(posId, option, 10, error, 0);

            logEvent("AdMainLogic", posId, "LoaderAdListener", "fail", null);

            AdPayload payload = new ValueHolder(3);
            failFetchListeners(payload);
            failPreloadListeners(payload);
        }
    };

    @Override
    public void release(String slotId) {
        // Applies slotId as config text only on the first call with a non-empty value; later calls
        // return early. preloader and cacheStore must already exist, so initialize must run before
        // this.
        if (isInitialized()) {
            return;
        }

        if (TextUtils.isEmpty(slotId)) {
            return;
        }

        applyConfig(slotId);
        markInitialized();
    }

    private void applyConfig(String configString) {
        if (TextUtils.isEmpty(configString)) {
            return;
        }

        // Every key is read under the posId section with a default. A config with no matching keys
        // still gives a request count of 3, a cache min of 3, max 10, showed size 20 and request
        // version 21.
        JsonConfigReader reader = new JsonConfigReader(configString);
        needLoadImg = reader.getBoolean(posId, "isNeedToLoadImg", false);
        needCache = reader.getBoolean(posId, "isNeedToCache", true);
        int adRequestCnt = reader.getInt(posId, "adRequestCnt", 3);
        int adCacheCnt = reader.getInt(posId, "adCacheMaxSize", 10);
        int adCacheMin = reader.getInt(posId, "adCacheMinSize", 3);
        int adShowedCacheSize = reader.getInt(posId, "adShowedCacheSize", 20);
        boolean isShowClickDownloadTip = reader.getBoolean(posId, "isShowClickDownloadTip", false);
        int requestVersion = reader.getInt(posId, "picksAdRequestVersion", 21);
        TypedSettings settings = AdSdkManager.getInstance().getConfigProvider();
        int splashShowTimes;
        // The splash count falls back to the shared setting, default 3, and a per-placement
        // splashAdShowTimes value overrides it. Values of zero or less are not saved.
        if (settings != null) {
            splashShowTimes = settings.getIntSetting(14, "common_splash_section", "splash_ad_show_time", 3);
        }else {
            splashShowTimes = 3;
        }

        splashShowTimes = reader.getInt(posId, "splashAdShowTimes", splashShowTimes);

        int adReqType = reader.getInt(posId, "adReqType", 0);
        boolean adIsLoaderJuhe = reader.getBoolean(posId, "adIsLoadFromJuhe", true);

        if (splashShowTimes > 0) {
            SplashShowCounter.saveShowTimes(splashShowTimes);
        }

        // adCacheMin is passed both to the loader and to the cache limits.
        preloader.setConfig(posId, adRequestCnt, adCacheMin, requestVersion, adReqType);
        preloader.setAutoRefresh(adIsLoaderJuhe);
        cacheStore.setLimits(adCacheMin, adCacheCnt, adShowedCacheSize);

        if (cacheStore instanceof AdCacheManager) {
            ((AdCacheManager)cacheStore).setLogPrefix(posId);
        }

        // adConfig is created once and then updated in place, so later config calls change the
        // same object that setAdConfig hands to items.
        if (null == adConfig) {
            adConfig = new AdConfig();
        }
        adConfig.showClickDownloadTip = isShowClickDownloadTip;
        adConfig.requestVersion = requestVersion;
        AdLogger.logDebugTagged("AdLogic", "init:posid:" + posId + ";mIsNeedLoadAdImg:" + String.valueOf(needLoadImg));
    }

    private boolean isInitialized() {
        synchronized (initLock) {
            return initialized;
        }
    }

    private void markInitialized() {
        synchronized (initLock) {
            initialized = true;
        }
    }

    private void setAdConfig(AdItem item, AdConfig config) {
        item.setSlotInfo(config);
    }

    private void warnIfNotInit() {
        // Stays silent when a provider config was loaded and adConfig exists, when the feature
        // switch is off, or for placement 000000; otherwise it logs and shows a toast.
        if (configLoaded && null != adConfig) {
            return;
        }

        if (!FeatureSwitch.isEnabled()) {
            return;
        }

        if (posId.equalsIgnoreCase("000000")) {
            return;
        }

        final String sb = "adsdk: " + "posid=" + posId + " not init" + "; requestVer may error";
        AdLogger.logDebugTagged("AdLogic", sb);

        // Callers may be on background threads, so the toast is posted to the main looper, where
        // Android requires it to be shown.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.getAppContext(), sb, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Example: posId 123, module userFetchAd, event start and msg null give "posid:123 userFetchAd
     * start"; an empty msg adds nothing.
     */
    public static void logEvent(String logTag, String posId, String module, String event, String msg) {
        if (!FeatureSwitch.isEnabled()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("posid:").append(posId).append(" ").append(module).append(" ").append(event);
        if (!TextUtils.isEmpty(msg)) {
            sb.append(" ").append(msg);
        }

        AdLogger.logDebugTagged(logTag, sb.toString());
    }

    /**
     * Holds per-placement settings that are attached to each cached item through setAdConfig.
     */
    public static class AdConfig {
        public boolean showClickDownloadTip = false;
        public int requestVersion = 0;

    }

    @Override
    public void onAdCached() {
        AdLogger.logDebugTagged("AdLogic", "广告成功添加进缓存 " + " mPosId " + posId);
        autoCheckCount.set(0);
    }

    private void checkCacheAndPreload(byte option) {
        // Runs on the thread that delivered the load result, not on the pool. Example: counter 0
        // starts a refresh and becomes 1; a second check starts another refresh and the counter
        // becomes 2; a third check resets it to 0 and stops, unless onAdCached reset it in
        // between.
        AdLogger.logDebugTagged("AdLogic", "自动检测缓存 mPosId " + posId + " Thread_id " + Thread.currentThread().getId()
                + " 当前的变量的hashCode值 : " + this.hashCode());
        if (cacheStore != null && preloader != null) {
            AdLogger.logDebugTagged("AdLogic", "检测缓存的次数 start mAutoCheckMaxCount " + autoCheckCount.get()
                    + "  mPosId " + posId + " Thread_id " + Thread.currentThread().getId());
            // stop after two automatic checks in a row
            if (autoCheckCount.get() >= 2) {
                autoCheckCount.set(0);
                return;
            }
            if (cacheStore.isLoaded()) {
                autoCheckCount.getAndIncrement();
                warnIfNotInit();
                AdLogger.logDebugTagged("AdLogic", "开始预加载  mPosId " + posId + " Thread_id " + Thread.currentThread().getId());
                logEvent("AdMainLogic", posId, "asyncPreload", "start", null);
                preloader.refreshAd(option, loadCallback, null);
            }
        }
    }

    private void registerCacheListener() {
        // Only an AdCacheManager accepts the listener; initComponents always creates one, so
        // onAdCached is connected.
        if (cacheStore instanceof AdCacheManager) {
            ((AdCacheManager) cacheStore).setListener(this);
        }
    }
}
