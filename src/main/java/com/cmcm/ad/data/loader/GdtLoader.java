/*
 * Provider for the "gdt" source. On its first load, load creates a ThirdPartyAdManager, turns the
 * slot id (optionally "appid_posid") into a position id and registers a result callback.
 * clearCache either reports the existing cache through reportEvent or starts a fetch with
 * loadGdt(reqCount), stamping loadStartTime so the callback can report elapsed time. getCachedAds
 * and pause work on adList under a lock on that same list.
 */
package com.cmcm.ad.data.loader;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.AbstractAdProvider;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.config.AdCacheConfig;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.config.WaterfallLoader;
import com.cmcm.ad.data.core.item.AdItem;
import com.cmcm.ad.data.thirdparty.ThirdPartyAdManager;
import com.cmcm.ad.interfaces.AdTag;
import com.cmcm.ad.interfaces.DataCallback;
import com.cmcm.ad.interfaces.TypedSettings;
import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.providers.AdProviders;
import com.special.base.application.BaseApplication;
import com.special.base.process.AppFlags;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description: loads ads from GDT
 */

public class GdtLoader extends AbstractAdProvider {

    /**
     * Null until the first load. While it is null, clearCache starts no fetch.
     */
    private ThirdPartyAdManager adSource;
    private String placeId;
    private int reqCount = 0;
    private int cacheLimit = 0;
    /**
     * Set just before loadGdt; the callback subtracts it from the current time to get the cost in
     * milliseconds.
     */
    private long loadStartTime;
    private List<AdItem> adList;
    private String sourceName = "gdt";
    /**
     * Assigned only on the first load. reportStat reports nothing while it is empty.
     */
    private String slotId;
    private boolean preloadEnabled;

    /**
     * placeId is assigned before setReqCount because setReqCount checks the cloud switch for this
     * placeId. A null or empty adSource keeps the default name "gdt".
     */
    public GdtLoader(String placeId, String adSource, int reqCount, int cacheLimit) {
        this.placeId = placeId;
        setReqCount(reqCount);
        this.cacheLimit = cacheLimit;

        adList = new ArrayList<>();

        if (!TextUtils.isEmpty(adSource)) {
            this.sourceName = adSource;
        }
    }

    /**
     * On the cloud branch the argument is ignored. The value comes from section
     * "load_ad_opt_section_<placeId>" (placeId "101" gives "load_ad_opt_section_101"), with
     * default 1. If the config provider is null, reqCount keeps its current value, which is 0 on
     * the first call.
     */
    private void setReqCount(int reqCount) {
        if (AdCacheConfig.isCloudSwitchOn(placeId)) {
            String section = "load_ad_opt_section_" + placeId;
            AdLogger.logDebugTagged(WaterfallLoader.DEBUG_TAG, "setReqCnt gdt optSection = " + section);
            TypedSettings sdkConfigData = AdSdkManager.getInstance().getConfigProvider();
            if (sdkConfigData != null) {
                this.reqCount = sdkConfigData.getIntSetting(1, section,
                        "load_ad_opt_gdt_req_num_key", 1);
            }
            AdLogger.logDebugTagged(WaterfallLoader.DEBUG_TAG, "云控请求广点通广告个数：" + this.reqCount + " placeId: " + placeId);
        } else {
            this.reqCount = reqCount;
        }
    }

    @Override
    public void load(String placeId, String slotId) {

        // placeId is replaced on every call, even after initialisation, so later reports use the
        // latest id.
        this.placeId = placeId;

        // Only the first call builds adSource. Later calls with another slotId keep the first
        // manager and slotId.
        if (adSource == null) {
            Context context = BaseApplication.getAppContext();
            this.slotId = slotId;
            adSource = new ThirdPartyAdManager();
            adSource.initContext(context);
            String posId = slotId;

            // slot id may be given as appid_posid
            if (slotId.contains("_")) {
                // "12_34" gives posId "34". "1_2_3" splits into three parts and returns before
                // initGdt, but adSource is already set, so later load calls skip this block.
                String[] idParts = slotId.split("_");
                if (idParts.length == 2) {
                    String appId = idParts[0];
                    posId = idParts[1];
                } else {
                    return;
                }
            }

            // Reached with an empty posId only when slotId itself is empty, because split drops
            // trailing empty parts: "12_" yields one part and returns above.
            if (TextUtils.isEmpty(posId)) {
                return;
            }

            // The callback reports twice: first through the inherited four-argument
            // reportLoadResult with the source name, then through the private overload with the
            // elapsed time and failType 600.
            adSource.initGdt(this.placeId, posId, new DataCallback() {
                @Override
                public void onDataReady(AdTag adTag) {
                    GdtLoader.this.reportLoadResult(GdtLoader.this.placeId, GdtLoader.this.sourceName, adTag.getCode(), adTag.toString());

                    AdLogger.logErrorTagged("gdt_loader", "data  load fail :" + adTag.getName());

                    long costTime = System.currentTimeMillis() - loadStartTime;
                    GdtLoader.this.reportLoadResult((int) costTime, 600,
                            adTag.getCode(), adTag.getName());
                }
            });
            adSource.setGdtBrowserType(3);
            // The multi-process flag is set only outside the main process; in the main process it
            // is left at the manager's default.
            if (!AppFlags.isMainProcess()) {
                adSource.setGdtMultiProcess(true);
            }
        }
    }

    @Override
    public List<AdItem> getAds(int adCount) {
        return null;
    }

    /**
     * Invalid items are pruned under the lock, and the size is read there too. Reporting or
     * fetching happens outside the lock. Any remaining valid ad suppresses the fetch.
     */
    @Override
    public void clearCache() {
        int size = 0;
        synchronized (adList) {
            removeInvalidAds(adList);
            size = adList.size();
        }

        if (size > 0) {
            reportEvent(placeId, sourceName);
        } else {

        	if(adSource != null){
	        	loadStartTime = System.currentTimeMillis();
	            adSource.loadGdt(reqCount);
        	}
        }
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
     * Uses the iterator's remove so that items can be dropped while the list is being walked.
     * Callers in this class hold the adList lock.
     */
    public void removeInvalidAds(List<AdItem> adList) {
        if (adList == null || adList.size() == 0) {
            return;
        }

        Iterator<AdItem> iterator = adList.iterator();
        while (iterator.hasNext()) {
            AdItem adItem = iterator.next();
            if (adItem.isUnavailable()) {
                iterator.remove();
            }
        }
    }

    /**
     * Takes items from the front, resets each one's reported flag and records its start time, then
     * removes them from the cache so each ad is handed out once. The size check follows the add,
     * so adCount 0 with three cached items still returns one item.
     */
    @Override
    public List<AdItem> getCachedAds(int adCount) {
        List<AdItem> tempDatas = new ArrayList<>();
        synchronized (adList) {
            removeInvalidAds(adList);

            int size = adList.size();
            for (int i = 0; i < size; i++) {
                AdItem adItem = adList.get(i);
                adItem.resetReported();
                adItem.recordStartTime();
                tempDatas.add(adItem);
                if (tempDatas.size() >= adCount) break;
            }
            adList.removeAll(tempDatas);
        }

        return tempDatas;
    }

    public void setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
    }

    private void reportLoadResult(int costTime, int failType, int adtagCode, String errMsg) {
        reportStat(costTime, failType, adtagCode, 0, errMsg);
    }

    /**
     * Skips reporting while placeId or slotId is empty. It passes the fixed source byte 4 and
     * reqCnt, which reportLoadResult always sets to 0.
     */
    private void reportStat(int costTime, int failType, int errCode, int reqCnt, String errMsg) {
        if (TextUtils.isEmpty(placeId) || TextUtils.isEmpty(slotId)) {
            return;
        }
        AdProviders.getInstance().getCallbackProvider().reportEvent(placeId, slotId,
                (byte) 4, costTime, 0, 0, failType, errCode, errMsg, reqCnt);
    }
}
