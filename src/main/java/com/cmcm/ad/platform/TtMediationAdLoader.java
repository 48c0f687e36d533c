/*
 * Loads ads for one position through a mediation loader whose position id comes from the request
 * config entry typed "mt". The clearCache entry point checks that the SDK is enabled and
 * re-resolves the mediation id if the constructor found none. It then builds a fresh
 * MediationLoader, which loads and reports back to this object, and clears that loader's cache.
 * Later getCachedAds calls read from the most recently built loader. Load results arrive through
 * the LoadCallback methods and go to the listener set by setLoadListener: success on the UI
 * thread, failure on the calling thread.
 */
package com.cmcm.ad.platform;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.data.dataProviderCoordinator.api.AdDataProvider;
import com.cmcm.ad.data.dataProviderCoordinator.util.UiThread2;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.AbstractAdProvider;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.SdkSettings;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.config.BaseLoader;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.config.LoadCallback;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.AdRequestConfig;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.bean.AdDataItem;
import com.cmcm.ad.data.core.item.AdItem;
import com.cmcm.ad.data.source.ad.MediationLoader;
import com.cmcm.ad.logging.core.AdLogger;

import java.util.List;

public class TtMediationAdLoader extends BaseLoader implements LoadCallback {

    private static final String TAG = "TTMediationLoader";


    private String loaderPosId;

    private Context loaderContext;

    private AbstractAdProvider adLoader;

    private AdDataProvider.ProviderCallback loadListener;

    private String mediationPosId;

    private boolean autoRefresh = false;

    /**
     * Passed as both type arguments of each MediationLoader built afterwards, so it must be set
     * before clearCache to take effect.
     */
    private int loadType;


    public TtMediationAdLoader(Context context, String posId, String adKind) {
        super(context, posId, adKind);
    }


    /**
     * Only this constructor fills loaderContext, loaderPosId and the mediation position.
     */
    public TtMediationAdLoader(Context context, String posId) {
        this(context, posId, "tt_mediation");
        loaderContext = context;
        loaderPosId = posId;
        mediationPosId = queryMediationPosId(posId);
    }

    /**
     * Scans entries in order and returns the position of the first "mt" entry. Any invalid entry
     * met before it aborts with null: a null entry, an empty type or position, or a count of zero
     * or less. For example, a valid entry "a" followed by an "mt" entry with posId p gives p.
     */
    private String queryMediationPosId(String posId) {
        List<AdDataItem> items = AdRequestConfig.getInstance().getItemsByPosId(posId);
        String mediationPos = null;
        if (items != null) {
            for (AdDataItem item : items) {
                if (item == null || TextUtils.isEmpty(item.getType())
                        || TextUtils.isEmpty(item.posId) || item.count.intValue() <= 0) {
                    return null;
                }
                if ("mt".equalsIgnoreCase(item.getType())) {
                    mediationPos = item.posId;
                    break;
                }
            }
        }

        return mediationPos;
    }

    @Override
    public void clearCache() {
        AdLogger.logInfoTagged(TAG, "posid " + posId + " loadAd...");
        if (!SdkSettings.isSdkEnabled()) {
            AdLogger.logErrorTagged(TAG, "sdk has stop work");
            return;
        }
        // A missing id is looked up again from config on each call, so later config updates are
        // picked up.
        if (TextUtils.isEmpty(mediationPosId)) {
            AdLogger.logErrorTagged(TAG, "mTTPosid is null!!!");
            mediationPosId = queryMediationPosId(loaderPosId);
            if (TextUtils.isEmpty(mediationPosId)) {
                return;
            }
        }


        AdDataProvider adLoader = createAdLoader();

        adLoader.clearCache();


    }

    private AdDataProvider createAdLoader() {
        MediationLoader loader = new MediationLoader(loaderPosId, loaderContext, loadType, loadType);
        loader.load(loaderPosId, mediationPosId);
        loader.setListener(this);

        adLoader = loader;

        return adLoader;
    }


    @Override
    public void pause() {

    }

    @Override
    public List<AdItem> getCachedAds(int limitCount) {
        // Null until clearCache has built a loader at least once.
        if (adLoader == null) {
            return null;
        }
        List adItems = adLoader.getCachedAds(limitCount);
        AdLogger.logErrorTagged(TAG, "从穿山甲聚合AdLoader缓存池中获取广告数量：" + adItems.size());
        return adItems;
    }


    @Override
    public void setLoadListener(AdDataProvider.ProviderCallback listener) {
        loadListener = listener;
    }


    @Override
    public void onLoadSuccess(String posId, String adKind) {
        // Callbacks for other ad kinds are ignored, so only the tt_mediation kind notifies the
        // listener.
        if (!"tt_mediation".equalsIgnoreCase(adKind)) {
            return;
        }

        AdLogger.logInfoTagged(TAG, "广告加载成功 notifyAdLoaded " + this.posId);
        UiThread2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onLoaded();
                }
            }
        });
    }


    @Override
    public void onLoadFail(String posId, String adKind, int errorNo, String error) {
        AdLogger.logErrorTagged(TAG, "posid = " + this.posId + ", " +
                adKind + " 请求失败 :error" + error + "errorCode:" + errorNo);
        if (loadListener != null) {
            loadListener.onError(errorNo);
        }
    }


    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setLoadType(int type) {
        loadType = type;
    }
}
