/*
 * Hands out process-wide ad collaborators through static getters, each cached in a static field
 * after the first lookup. Each getter asks a manager's getInstance for the object and keeps a
 * non-null result. getAdDelegate falls back to an empty BaseAdHandler and logs an error. The
 * report sink stays a shared no-op until setAdFacade supplies one.
 */
package com.cmcm.ad;

import com.cmcm.ad.videoad.fullscreen.FullScreenVideoAdManager;
import com.cmcm.ad.videoad.load.callback.AdRequester;
import com.cmcm.ad.videoad.reward.RewardVideoAdManager;
import com.cmcm.ad.interfaces.AdHandler;
import com.cmcm.ad.interfaces.BaseAdHandler;
import com.cmcm.ad.loader.listener.SplashAdLoader;
import com.cmcm.ad.provider.NoOpReportSink;
import com.cmcm.ad.provider.api.ReportSink;
import com.cmcm.ad.reward.RewardAdManager;
import com.cmcm.ad.reward.api.RewardVideoShowCallback;
import com.special.utils.LogUtils;

public class AdDelegate {
    private static AdHandler adHandler;


    private static ReportSink reportSink;


    private static ReportSink defaultReportSink = new NoOpReportSink();




    private static RewardAdManager rewardAdManager;

    private static RewardVideoShowCallback showCallback;


    private static AdRequester adRequester;


    /**
     * Checks the cache first, then AdSdkManager.getInstance. A null from that call is not cached,
     * so the next call tries again before returning the shared empty handler.
     */
    public static AdHandler getAdDelegate() {
        if (adHandler != null) {
            return adHandler;
        }
        adHandler = AdSdkManager.getInstance();
        if (adHandler != null) {
            return adHandler;
        }
        LogUtils.error("AdDelegate", "请注意！！！没有获得AdSDK真正实例，使用的是虚假AdSDK，请查看代码");
        return baseAdHandler;
    }

    /**
     * Shared fallback handler. It overrides nothing, so every call gets BaseAdHandler's own
     * behaviour.
     */
    private static BaseAdHandler baseAdHandler = new BaseAdHandler() {

    };



    /**
     * Passing null makes getFacade return the no-op sink again.
     */
    public static void setAdFacade(ReportSink reportSink) {
        AdDelegate.reportSink = reportSink;
    }

    public static ReportSink getFacade() {
        return reportSink != null ? reportSink : defaultReportSink;
    }

    /**
     * Caches FullScreenVideoAdManager's instance. If that returns null the field stays null, so
     * null is returned and the lookup repeats on the next call.
     */
    public static AdRequester getAdLoaderHolder() {
        if (adRequester != null) {
            return adRequester;
        }
        adRequester = FullScreenVideoAdManager.getInstance();
        if (adRequester != null) {
            return adRequester;
        }
        return null;
    }

    /**
     * Same caching as getAdLoaderHolder, but for RewardVideoAdManager's instance.
     */
    public static RewardVideoShowCallback getAdViewCache() {
        if (showCallback != null) {
            return showCallback;
        }
        showCallback = RewardVideoAdManager.getInstance();
        if (showCallback != null) {
            return showCallback;
        }
        return null;
    }

    /**
     * Returns the cached RewardAdManager under its SplashAdLoader type.
     */
    public static SplashAdLoader getAdLoader() {
        if (rewardAdManager != null) {
            return rewardAdManager;
        }
        rewardAdManager = RewardAdManager.getInstance();
        if (rewardAdManager != null) {
            return rewardAdManager;
        }
        return null;
    }
}
