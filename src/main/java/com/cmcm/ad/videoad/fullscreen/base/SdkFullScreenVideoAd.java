/*
 * Wraps an AdHandler from AdFactory for one placement and source id, and passes the stored
 * AdResult to it on every load and show call. When the factory returns null, loading and showing
 * do nothing on the handler, but show still marks the ad used. Whether the ad can be shown depends
 * on that used flag and on the time since creation, and under the long-cache strategy also on the
 * time since first show.
 */
package com.cmcm.ad.videoad.fullscreen.base;

import android.app.Activity;

import com.cmcm.ad.third_ad.core.AdFactory;
import com.cmcm.ad.third_ad.core.model.AdHandler;
import com.cmcm.ad.video.Durations;
import com.cmcm.ad.videoad.load.callback.AdErrorListener;
import com.cmcm.ad.videoad.load.callback.AdResult;
import com.cmcm.ad.videoad.load.callback.AdShowOptions;

/**
 * 第三方数据解析生成的广告实例
 */
public class SdkFullScreenVideoAd extends BaseFullScreenVideoAd {

    private AdHandler sdkAd;
    /**
     * This ad entity is handed to the handler on each call; if it is null, isWithinCacheTime is
     * false and the ad is never showable.
     */
    private AdResult adData;

    /**
     * 构造函数
     *
     * @param placeId     广告位
     * @param sourceId    广告id
     * @param displayType 展示形式  1 或 2
     * @param adData      回调用广告实体
     */
    public SdkFullScreenVideoAd(String placeId, String sourceId, int displayType, AdResult adData) {
        super(placeId, sourceId, displayType);
        this.adData = adData;
        sdkAd = AdFactory.createAdHandler();
    }

    @Override
    public int getPriority() {
        // Handler type maps to priority as 2 to 3, 3 to 2 and 4 to 1. Any other type, or a missing
        // handler, gives 5.
        if (sdkAd == null) {
            return 5;
        }
        int priority;
        switch (sdkAd.getType()) {
            case 2:
                priority = 3;
                break;
            case 3:
                priority = 2;
                break;
            case 4:
                priority = 1;
                break;
            default:
                priority = 5;
                break;
        }
        return priority;
    }

    @Override
    public void fetch(AdErrorListener listener) {
        if (sdkAd == null) {
            return;
        }
        // 传入的监听会收到回调
        sdkAd.showBanner(listener, adData);
    }

    @Override
    public void fetchWithCallback(AdShowOptions options) {
        if (sdkAd == null) return;
        sdkAd.loadNative(options, adData);
    }

    @Override
    public void show(Activity activity) {
        // markUsed runs even without a handler, so one call to show always makes isShowable return
        // false afterwards.
        if (sdkAd != null) {
            sdkAd.showAd(activity, adData);
        }
        // 标记广告已被使用
        markUsed();
    }

    @Override
    public boolean isShowable(boolean cacheStrategy) {
        if (isUsed()) {
            return false;
        }

        // The long-cache path is stricter here, since it requires the plain cache window as well.
        if (cacheStrategy) {
            return isWithinLongCacheTime();
        }

        return isWithinCacheTime();

    }

    private boolean isWithinCacheTime() {
        // Example: created at t and checked at t+20 minutes gives 20 < 30, so it is valid; checked
        // at t+31 minutes, it is not.
        boolean isValid = adData != null && System.currentTimeMillis() - getCreateTime() < Durations.VALID_DURATION_MILLIS;
        return isValid;
    }

    private boolean isWithinLongCacheTime() {
        // firstShowTime stays 0 until recordFirstShow is called, so the difference equals the
        // current epoch time and this check fails for an ad that has never been shown.
        return isWithinCacheTime() && System.currentTimeMillis() - getFirstShowTime() < Durations.VALID_DURATION_MILLIS;
    }

    @Override
    public byte getAdType() {
        return 3;
    }

}
