package com.cmcm.ad.loader.listener;

import android.app.Activity;

/**
 * 广告加载功能
 */
public interface InterstitialAdLoader {
    /**
     * 加载插屏广告
     *
     * @param activity activity
     * @param ad       广告数据
     * @param listener 回调
     */
    void loadInterstitial(Activity activity, AdObject ad, AdErrorListener listener);

    /**
     * Takes no ad, unlike loadInterstitial; the result comes back through listener.
     */
    void loadRewardVideo(Activity activity, AdLoadListener listener);
}
