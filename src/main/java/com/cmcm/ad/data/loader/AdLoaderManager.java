/*
 * Builds one set of per-source loaders under the keys "tt", "gdt", "bd", "pdd" and "ks" for a
 * placement, registers the same instances with both an AdDataLoader and a WaterfallLoader, and
 * also builds a separate TtMediationAdLoader. fetchAds and loadAds each pick one path when they
 * are called: the mediation loader when AggregationSwitch.isPlatformSwitchOn() is true, otherwise
 * AdDataLoader when AdCacheConfig.isCloudSwitchOn(placeId) is false, otherwise the
 * WaterfallLoader. loadAds installs callbacks that forward load results to the LoadListener,
 * tagged with the caller's source byte. The callbacks read the listener field when they fire, so
 * setListener may be called before or after loadAds.
 */
package com.cmcm.ad.data.loader;

import android.content.Context;

import com.cmcm.ad.data.dataProviderCoordinator.api.AdDataProvider;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.config.AdCacheConfig;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.config.WaterfallLoader;
import com.cmcm.ad.data.core.item.AdItem;
import com.cmcm.ad.data.thirdparty.AdDataLoader;
import com.cmcm.ad.platform.AggregationSwitch;
import com.cmcm.ad.platform.TtMediationAdLoader;
import com.special.base.application.BaseApplication;

import java.util.List;

public class AdLoaderManager{


    private TtLoader ttLoader;
    private GdtLoader gdtLoader;
    private BaiduLoader bdLoader;
    private PddLoader pddLoader;
    private KuaiShouLoader ksLoader;
    private Context context;
    private AdDataLoader adDataLoader;
    private WaterfallLoader aggregateLoader;
    private TtMediationAdLoader mediationLoader;
    private LoadListener listener;
    private String placeId;
    private int adCount = 0;
    private int requestCount = 0;
    private int priority = 0;


    /**
     * A null context falls back to the application context, so every loader receives one.
     * initLoaders runs last because it reads placeId, priority and requestCount, which must
     * already be assigned. The type argument is passed through to initLoaders.
     */
    public AdLoaderManager(String placeId, Context context, int type, int adCount, int requestCount, int priority) {
        this.context = context;
        if (context == null){
            this.context = BaseApplication.getAppContext();
        }
        this.placeId = placeId;
        this.adCount = adCount;
        this.priority = priority;
        this.requestCount = requestCount;
        initLoaders(type);

    }





    /**
     * Each source loader is created once, and the same instance goes into both adDataLoader and
     * aggregateLoader under the same key. Whichever path loadAds takes therefore drives the same
     * per-source caches.
     */
    private void initLoaders(int type) {

        adDataLoader = new AdDataLoader(context, placeId);

        aggregateLoader = new WaterfallLoader(context, placeId, priority);

        // The constructors receive requestCount as their request count and priority as their cache
        // limit. GdtLoader and PddLoader replace that request count with a cloud setting when
        // AdCacheConfig.isCloudSwitchOn(placeId) is true.
        ttLoader = new TtLoader(placeId, "tt", context, requestCount, priority);
        gdtLoader = new GdtLoader(placeId, "gdt", requestCount, priority);
        bdLoader = new BaiduLoader(placeId, "bd", requestCount, priority);
        pddLoader = new PddLoader(placeId, "pdd", requestCount, priority);
        ksLoader  = new KuaiShouLoader(placeId, "ks", requestCount, priority);

        adDataLoader.addLoader("tt", ttLoader);
        adDataLoader.addLoader("gdt", gdtLoader);
        adDataLoader.addLoader("bd", bdLoader);
        adDataLoader.addLoader("pdd", pddLoader);
        adDataLoader.addLoader("ks", ksLoader);
        adDataLoader.setAdCount(requestCount);
        adDataLoader.setRequestTimeout(priority);



        aggregateLoader.putLoader("tt", ttLoader);
        aggregateLoader.putLoader("gdt", gdtLoader);
        aggregateLoader.putLoader("bd", bdLoader);
        aggregateLoader.putLoader("pdd", pddLoader);
        aggregateLoader.putLoader("ks", ksLoader);
        aggregateLoader.setLoaderMaxCount(requestCount);

        // The mediation loader is independent of the five source loaders and is used only while
        // the platform switch is on.
        mediationLoader = new TtMediationAdLoader(context,placeId);
        mediationLoader.setLoadType(requestCount);

    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * The switches are read again on each call, so ads come from whichever path is selected now,
     * even if loadAds filled a different one. The method returns null only when the selected
     * loader field is null.
     */
    public List<AdItem> fetchAds(int count) {

        if (AggregationSwitch.isPlatformSwitchOn() ){
            if (mediationLoader != null){
                return mediationLoader.getCachedAds(count);
            }
        }else{
            if (!AdCacheConfig.isCloudSwitchOn(placeId)) {
                if (adDataLoader != null) {
                    return adDataLoader.getAds(count);
                }
            } else {
                if (aggregateLoader != null) {
                    return aggregateLoader.getCachedAds(count);
                }
            }
        }


        return null;
    }

    /**
     * The source byte is echoed back unchanged to LoadListener for this load. count only affects
     * the AdDataLoader path, and only when it is greater than 0.
     */
    public void loadAds(final int count,final byte source) {

        if (AggregationSwitch.isPlatformSwitchOn()){
            mediationLoader.setLoadListener(new AdDataProvider.ProviderCallback() {
                @Override
                public void onLoaded() {
                    if (listener != null) {
                        listener.onSuccess(source);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    if (listener != null) {
                        listener.onFailed(source, errorCode);
                    }
                }
            });

            // Only sources 2 and 7 turn auto refresh on, and no branch turns it off again. After
            // one such call, later loads with other sources keep auto refresh enabled.
            if (source == 2 || source == 7){
                mediationLoader.setAutoRefresh(true);
            }
            // On this path clearCache is the only call made on the loader after the listener and
            // flag are set.
            mediationLoader.clearCache();

        }else{
            // This listener is installed on both non-platform branches, including the cloud branch
            // that then loads through aggregateLoader.
            adDataLoader.setAdListener(new AdDataProvider.ProviderCallback() {
                @Override
                public void onLoaded() {
                    if (listener != null) {
                        listener.onSuccess(source);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    if (listener != null) {
                        listener.onFailed(source, errorCode);
                    }
                }
            });

            // With count 0 or less, the count set earlier stays: requestCount from initLoaders, or
            // the count from a previous call.
            if (count > 0) {
                adDataLoader.setAdCount(count);
            }

            if (!AdCacheConfig.isCloudSwitchOn(placeId)) {
                adDataLoader.load();
            } else {
                aggregateLoader.setLoadListener(new AdDataProvider.ProviderCallback() {
                    @Override
                    public void onLoaded() {
                        if (listener != null) {
                            listener.onSuccess(source);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (listener != null) {
                            listener.onFailed(source, errorCode);
                        }
                    }
                });

                // Same rule as the mediation path: sources 2 and 7 set preload, and nothing here
                // clears it.
                if (source == 2 || source == 7) {
                    aggregateLoader.setPreload(true);
                }
                aggregateLoader.clearCache();
            }
        }


    }

    /**
     * Only forwards to adDataLoader.setOption. The requestCount field, the source loaders, the
     * waterfall loader and the mediation loader keep their values.
     */
    public void setRequestCount(int requestCount){
        adDataLoader.setOption(requestCount);
    }


    /**
     * Both callbacks carry the source byte that was passed to the loadAds call that triggered
     * them.
     */
    public interface LoadListener {

        void onSuccess(byte source);

        void onFailed(byte source, int errorCode);
    }

}
