package com.cmcm.ad.data.impl;

import android.os.Bundle;

import com.cmcm.ad.data.contract.AdLoader;
import com.cmcm.ad.data.core.item.AdItem;
import com.cmcm.ad.data.loader.AdLoaderManager;
import com.cmcm.ad.data.util.NetworkUtils;
import com.cmcm.ad.providers.AdProviders;
import com.cmcm.ad.logging.core.AdLogger;
import com.special.base.application.BaseApplication;

import java.util.List;

// Loads ads for one position through AdLoaderManager, allowing only one load at a time.
public class AdLoaderWrapper implements AdLoader {
    /**
     * Created by the first load that passes the network and busy checks. Later setConfig values do
     * not reach it.
     */
    private AdLoaderManager cache = null;
    private final Object loadLock = new Object();
    /**
     * Guarded by loadLock. Set by tryAcquire and cleared only when LoadCallback hears back from
     * the manager.
     */
    private boolean loading = false;
    private String posId = null;
    private int adCount = 3;
    private int requestSize = 1;
    /**
     * Guarded by callbackLock.
     */
    private AdLoaderCallback callback = null;
    private final Object callbackLock = new Object();
    private int cacheSize = 21;
    private int cacheTimeout = 0;
    private boolean autoRefresh = true;

    /**
     * Setup ad request parameters.
     *
     * @param posId     ad slot id
     * @param adCount   max ad count per slot
     * @param requestSize  requested size
     * @param cacheSize
     * @param cacheTimeout
     */
    @Override
    public void setConfig(String posId, int adCount, int requestSize, int cacheSize, int cacheTimeout) {
        // Takes effect only before the first load, because the manager keeps the values it was
        // built with.
        this.posId = posId;
        this.adCount = adCount;
        this.requestSize = requestSize;
        this.cacheSize = cacheSize;
        this.cacheTimeout = cacheTimeout;
    }

    /**
     * Stores whether ads are refreshed automatically.
     *
     * @param autoRefresh
     */
    @Override
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * Trigger ad loading.
     *
     * @param requestFilter filter for ad request.
     * @param callback     callback of ad request.
     */

    @Override
    public void loadAd(byte requestFilter, AdLoaderCallback callback, Bundle args) {
        // The callback is replaced before the busy check, so a rejected call still redirects the
        // result of the load already running.
        setCallback(callback);
        requestAd(requestFilter, false);
    }

    // Internal loading logic shared by the public load/refresh calls.
    private void requestAd(byte requestFilter, boolean refresh) {
        // This check comes before the busy flag is taken, so this early return leaves nothing to
        // release.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getAppContext())) {
            AdProviders.getInstance().getHandlerProvider().reportError(posId, requestFilter, 10, 206, 0);
            return;
        }
        // A call made while a load is in flight is reported with 207, and its callback is not
        // called.
        if (!tryAcquire()) {
            AdProviders.getInstance().getHandlerProvider().reportError(posId, requestFilter, 10, 207, 0);
            return;
        }

        if (cache == null) {
            cache = new AdLoaderManager(posId, BaseApplication.getAppContext(), cacheSize, cacheTimeout, adCount, requestSize);
        }

        // Each load gets a new listener carrying that call's refresh flag.
        cache.setListener(new LoadCallback(refresh));
        // The request count is always 12, whatever setConfig was given.
        cache.setRequestCount(12);
        cache.loadAds(adCount, requestFilter);
    }

    /**
     * Trigger ad refreshing.
     *
     * @param requestFilter filter for ad request.
     * @param callback     callback of ad request.
     */
    @Override
    public void refreshAd(byte requestFilter, AdLoaderCallback callback, Bundle args) {
        setCallback(callback);
        requestAd(requestFilter, true);
    }

    // Simple lock management for only one ongoing loading operation at a time.
    private boolean tryAcquire() {
        synchronized (loadLock) {
            if (loading) {
                return false;
            }
            loading = true;
            return true;
        }
    }

    private void releaseLock() {
        synchronized (loadLock) {
            loading = false;
        }
    }

    // Notify downstream callback with loaded ads.
    private void notifySuccess(boolean refresh, byte requestFilter) {
        if (cache == null) {
            return;
        }
        // A null or empty result becomes error 202 instead of an empty onLoaded.
        List<AdItem> ads = cache.fetchAds(adCount);
        if (ads != null && ads.size() > 0) {
            synchronized (callbackLock) {
                if (callback != null) {
                    callback.onLoaded(requestFilter, ads);
                    // Cleared so one callback hears of success only once. setCallback takes
                    // callbackLock again, which is fine because Java monitors are reentrant.
                    setCallback(null);
                }
            }
        } else {
            notifyError(requestFilter, 202);
        }
    }

    private void notifyError(byte requestFilter, int errorCode) {
        synchronized (callbackLock) {
            if (callback != null) {
                callback.onError(requestFilter, errorCode);
            }
        }
    }

    private void setCallback(AdLoaderCallback callback) {
        synchronized (callbackLock) {
            this.callback = callback;
        }
    }

    // Forwards loader results to the callback and releases the load lock.
    private class LoadCallback implements AdLoaderManager.LoadListener {
        private boolean isRefresh = false;

        LoadCallback(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void onSuccess(byte requestFilter) {
            // The busy flag is cleared before notifying, so the callback can start another load at
            // once.
            releaseLock();
            notifySuccess(isRefresh, requestFilter);
        }

        @Override
        public void onFailed(byte requestFilter, int errorCode) {
            AdLogger.logErrorTagged("AdLoaderWrapper", "posid :" + posId + " errorCode:" + errorCode);
            // Released before notifying, as in onSuccess.
            releaseLock();
            notifyError(requestFilter, errorCode);
        }
    }
}
