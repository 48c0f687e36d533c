/*
 * Provider for the "pdd" source. Its request count comes from the caller or from cloud config and
 * is capped at 2. load only stores the placement and slot. clearCache prunes unavailable items and
 * either calls reportError when more than maxCount remain or stamps lastLoadTime. getCachedAds
 * drains the cache under a lock on adList.
 */
package com.cmcm.ad.data.loader;

import android.text.TextUtils;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.AbstractAdProvider;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.config.AdCacheConfig;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.config.WaterfallLoader;
import com.cmcm.ad.data.core.item.AdItem;
import com.cmcm.ad.interfaces.TypedSettings;
import com.cmcm.ad.logging.core.AdLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 拼多多进行广告加载
 */

public class PddLoader extends AbstractAdProvider {

	private List<AdItem> adList;
	/**
	 * After clearCache has run, maxCount lies between 1 and 2: setReqCount caps it at 2 and
	 * clearCache raises anything below 1 to 1.
	 */
	private int maxCount = 0;	private long lastLoadTime = 0;

    /**
     * Cleared in pause together with adList.
     */
    private List<PendingAd> pendingItems = new ArrayList<>();

    private String adSlot;
	
	private String placeId;
	
	private int cacheLimit = 0;
	
	private String sourceName = "pdd";

	
	public PddLoader(String placeId, String sourceName, int reqCount, int cacheLimit) {
		this.placeId = placeId;
		setReqCount(reqCount);
		this.cacheLimit = cacheLimit;
		
		adList = new ArrayList<>();
		
		if (!TextUtils.isEmpty(sourceName)){
			this.sourceName = sourceName;
		}
	}

    /**
     * The cloud branch reads key "load_ad_opt_pdd_req_num_key" from
     * "load_ad_opt_section_<placeId>" with default 1. The cap then applies on either branch, so a
     * configured 5 becomes 2. Zero or negative values stay until clearCache raises them.
     */
    private void setReqCount(int reqCount) {
        if (AdCacheConfig.isCloudSwitchOn(placeId)) {
            String section = "load_ad_opt_section_" + placeId;
            AdLogger.logDebugTagged(WaterfallLoader.DEBUG_TAG, "setReqCnt pdd optSection = " + section);
            TypedSettings sdkConfigData = AdSdkManager.getInstance().getConfigProvider();
            if (sdkConfigData != null) {
                this.maxCount = sdkConfigData.getIntSetting(1, section,
                        "load_ad_opt_pdd_req_num_key", 1);
            }
            AdLogger.logDebugTagged(WaterfallLoader.DEBUG_TAG, "云控请求拼多多广告个数："
                    + this.maxCount + " placeId: " + placeId);
        } else {
            this.maxCount = reqCount;
        }

        if (this.maxCount > 2) {
            this.maxCount = 2;
        }
    }

    @Override
	public void load(String placeId, String adSlot) {
		this.placeId = placeId;

        this.adSlot = adSlot;
	}
	
	@Override
	public void clearCache() {
		int size = 0;
		synchronized (adList) {
			removeUnavailable(adList);		
			size = adList.size();
		}
		
		// For example, a request count of 0 gives maxCount 0 in the constructor. The first
		// clearCache raises it to 1, and it stays 1 afterwards.
		if (maxCount < 1){
			maxCount = 1;
		}

		// Reports only when strictly more than maxCount items remain. With maxCount 2, three
		// cached items report and return, while two cached items fall through and stamp
		// lastLoadTime.
		if(size>maxCount) {
            reportError(sourceName);
            return;
		}

        lastLoadTime = System.currentTimeMillis();
	}

	@Override
	public List<AdItem> getAds(int adCount) {
		return null;
	}
	
	/**
	 * Same draining rule as the other loaders: items are taken from the front, reset and marked
	 * started, then removed from the cache. An adCount of 0 or less still yields one item when any
	 * is cached.
	 */
	@Override
	public List<AdItem> getCachedAds(int adCount) {
	    List<AdItem> tempDatas = new ArrayList<>();
		synchronized (adList) {
			removeUnavailable(adList);
			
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
        if (pendingItems != null) {
            pendingItems.clear();
        }
	}

    /**
     * Unavailable items are collected first and removed afterwards, so the list is not modified
     * during the for-each loop. Each removed title is logged.
     */
    public void removeUnavailable(List<AdItem> adList) {
        if (adList == null || adList.size() == 0) {
            return;
        }

        List<AdItem> removeItems = new ArrayList<>();
        for (AdItem adItem : adList) {
            if (adItem.isUnavailable()) {
                AdLogger.logInfo("pdd ad is unAvailble && removed, title is " + adItem.getTitle());
                removeItems.add(adItem);
            }
        }
        adList.removeAll(removeItems);
    }

	/**
	 * A marker type with no members; it is only the element type of pendingItems.
	 */
	public interface PendingAd {
	}

}
