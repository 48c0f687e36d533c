/*
 * Defines what an ad source must offer: cached or fresh ad items up to a limit, readiness,
 * pausing, cache clearing and a load callback.
 */
package com.cmcm.ad.data.dataProviderCoordinator.api;

import com.cmcm.ad.data.core.item.AdItem;

import java.util.List;

public interface AdDataProvider {
    List<AdItem> getCachedAds(int maxRequest);

    List<AdItem> getAds(int maxRequest);

    boolean isReady();

    void pause();

    void clearCache();

    void setMaxCount(int num);

    interface ProviderCallback {
        void onLoaded();

        void onError(int errCode);
    }
}
