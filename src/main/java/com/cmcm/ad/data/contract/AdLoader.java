package com.cmcm.ad.data.contract;

import android.os.Bundle;

import com.cmcm.ad.data.core.item.AdItem;

import java.util.List;

// Facade interface for the ad loading subsystem.
// Defines the public contract for ad loading (config, refresh, loading, and auto-refresh behaviors).
public interface AdLoader {
    /**
     * Setup ad loading with the given parameters.
     * @param posId        ad position id
     * @param adCount      number of ads per request
     * @param requestSize  requested size
     * @param cacheSize
     * @param cacheTimeout
     */
    public void setConfig(String posId, int adCount, int requestSize, int cacheSize, int cacheTimeout);

    /**
     * AdLoaderWrapper only stores this flag; no load path there reads it.
     */
    public void setAutoRefresh(boolean autoRefresh);

    /**
     * In AdLoaderWrapper, loadAd and refreshAd differ only in the refresh flag given to the
     * listener. Both replace the current callback.
     */
    public void loadAd(byte source, AdLoaderCallback callback, Bundle args);

    public void refreshAd(byte source, AdLoaderCallback callback, Bundle args);

    /**
     * In AdLoaderWrapper, onLoaded always gets a non-empty list and then the callback is dropped.
     * onError keeps it, so it can fire again.
     */
    public interface AdLoaderCallback {

        public void onLoaded(byte source, List<AdItem> items);
        public void onError(byte source, int code);

    }
}
