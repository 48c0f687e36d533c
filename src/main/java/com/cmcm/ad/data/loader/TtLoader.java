/*
 * Provider for the "tt" source. Each load call with a non-empty position id creates a fresh
 * AdLoader from AdFactory and initialises it with "<placeId>_<posId>" and adCount. clearCache
 * needs that loader: it reports when two or more valid ads remain, and otherwise stamps
 * lastLoadTime and hands the loader a new AdNative. getCachedAds and pause work on adList under a
 * lock on that same list.
 */
package com.cmcm.ad.data.loader;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.AbstractAdProvider;
import com.cmcm.ad.data.core.item.AdItem;
import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.third_ad.core.AdFactory;
import com.cmcm.ad.third_ad.core.model.AdLoader;
import com.cmcm.ad.third_ad.core.model.AdNative;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description: 穿山甲进行广告加载
 */
public class TtLoader extends AbstractAdProvider {

    private long lastLoadTime = 0;
    private int retryCount = 0;
    private List<AdItem> adList;
    private Context context;
    private int adCount;
    private String ttPosId;
    private String placeId;
    private String sourceName = "tt";


    /**
     * Null until load receives a non-empty position id. While it is null, clearCache returns
     * immediately.
     */
    private AdLoader sdk;

    public TtLoader(String placeId,String adSource, Context context,int adCount, int cacheLimit) {
        this.context = context;
        this.placeId = placeId;
        this.adCount = adCount;
        adList = new ArrayList<>(15);

        if (!TextUtils.isEmpty(adSource)) {
            this.sourceName = adSource;
        }

    }

    @Override
    public void load(String placeId,String ttPosId) {
        AdLogger.logDebugTagged("TT_AD", placeId+" ttPosId:" + ttPosId + "  AdLoader 配置 ");
        if (!TextUtils.isEmpty(placeId)){
            this.placeId = placeId;
        }

        if (!TextUtils.isEmpty(ttPosId)) {
            this.ttPosId = ttPosId;
            sdk = AdFactory.createAdLoader();
            sdk.init(context, placeId + "_" + ttPosId, adCount);
        }
    }
    


    /**
     * Static, so the SDK version can be read without creating a loader.
     */
    public static String getSdkVersion() {
        return AdFactory.getVersion();
    }

    @Override
    public List<AdItem> getAds(int adCount) {
        return null;
    }

    @Override
    public void clearCache() {

        if (sdk == null) {
            return;
        }

        // Expired items are pruned and the size is read under the lock. Reporting or requesting
        // happens outside it.
        int size = 0;
        synchronized (adList) {
            removeExpired(adList);
            size = adList.size();
        }

        // The threshold is a fixed 2, unlike PddLoader's configured maxCount, so a single cached
        // ad still leads to setNativeAd.
        if (size >= 2) {
            reportEvent(placeId, sourceName);
            return;
        }


        lastLoadTime = System.currentTimeMillis();
        // The AdNative passed here is an anonymous instance with no overrides. This is the only
        // sdk call clearCache makes.
        sdk.setNativeAd(new AdNative() {});
    }

    

    /**
     * Items are taken from the front, reset and marked started, then removed so each ad is handed
     * out once. An adCount of 0 or less still returns one item if any is cached.
     */
    @Override
    public List<AdItem> getCachedAds(int adCount) {
        List<AdItem> tempDatas = new ArrayList<>();
        synchronized (adList) {
            removeExpired(adList);

            int size = adList.size();
            for (int i = 0; i < size; i++) {
                AdItem adWrapper = adList.get(i);
                adWrapper.resetReported();
                adWrapper.recordStartTime();
                tempDatas.add(adWrapper);
                if (tempDatas.size() >= adCount)
                    break;
            }
            adList.removeAll(tempDatas);
        }

        return tempDatas;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void pause() {
        synchronized (adList) {
            adList.clear();
        }
    }

    /**
     * Uses iterator removal to drop unavailable items in place. Both callers hold the adList lock.
     */
    private void removeExpired(List<AdItem> adList) {
        if (adList == null || adList.size() == 0) return;
        Iterator<AdItem> iterator = adList.iterator();
        while (iterator.hasNext()) {
            AdItem adItem = iterator.next();
            if (adItem.isUnavailable()) {
                iterator.remove();
            }
        }
    }

}
