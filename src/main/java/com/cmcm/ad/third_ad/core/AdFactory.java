/*
 * Static factory whose methods all synchronize on AdFactory.class, and each create call returns a
 * new instance. Method names do not match the types: createAdView builds NativeAdImpl,
 * createSplashAd builds FullScreenVideoAdImpl, and createBannerAd builds BannerAdImpl.
 */
package com.cmcm.ad.third_ad.core;

import com.cmcm.ad.interfaces.ResultCallback;
import com.cmcm.ad.reward.api.RewardVideoBatchRequest;
import com.cmcm.ad.reward.api.RewardVideoPresenter;
import com.cmcm.ad.third_ad.core.model.AdHandler;
import com.cmcm.ad.third_ad.core.model.AdLoader;

public final class AdFactory {

    /**
     * Returns a fixed version string.
     */
    public synchronized static String getVersion() {
        return "3.2.5.1";
    }

    public synchronized static AdLoader createAdLoader() {
        return new AdLoaderImpl();
    }

    public synchronized static RewardVideoBatchRequest createAdView() {
        return new NativeAdImpl();
    }

    public synchronized static ResultCallback createSplashAd() {
        return new FullScreenVideoAdImpl();
    }

    public synchronized static AdHandler createAdHandler() {
        return new AdHandlerImpl();
    }

    public synchronized static RewardVideoPresenter createBannerAd() {
        return new BannerAdImpl();
    }
}
