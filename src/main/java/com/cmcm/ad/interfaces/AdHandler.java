/*
 * Contract for the ad layer. It requests ads for a place name, either returning an AdItem through
 * an AdListener or delivering results to an AdLifecycle. It also builds the view presenter for an
 * item, reports events and writes run logs. Every default method only forwards to one of the five
 * abstract methods, so implementors override those five and all the alias names follow.
 */
package com.cmcm.ad.interfaces;

import android.content.Context;
import android.view.View;

import com.cmcm.ad.adhandlelogic.api.AdListener;
import com.cmcm.ad.ui.view.style.AdViewData;
import com.cmcm.ad.ui.view.style.AdViewPresenter;

/**
 * 广告数据处理层
 */
public interface AdHandler {
    /**
     * 广告请求
     *
     * @param adPlaceName
     * @param listener
     * @param isPreload
     * @return
     */
    AdItem requestAd(String adPlaceName, AdListener listener, boolean isPreload);

    /**
     * 广告请求
     *
     * @param adPlaceName
     * @param callback
     */
    void loadAd(String adPlaceName, AdLifecycle callback);

    /**
     * 创建广告的View
     *
     * @param context
     * @param adItem
     * @param viewData
     * @param parentView
     * @return
     */
    AdViewPresenter createView(Context context, AdItem adItem, AdViewData viewData, View parentView);

    /**
     * 事件广告通用上报
     *
     * @param eventType
     * @param adServerId
     * @param adprovider
     * @param itemData
     */
    void reportEvent(String eventType, int adServerId, int adprovider, AdItem itemData);

    /**
     * 运行日志，供广告模块使用
     *
     * @param targetName
     * @param message
     */
    void logMessage(String targetName, String message);
    /* The same requests under the names the screens call them by. */
    default AdItem loadAd(String adPlaceName, AdListener listener, boolean isPreload) {
        // The listener and isPreload flag pass through unchanged, so the three-argument loadAd,
        // loadAds and obtainAd behave exactly as requestAd.
        return requestAd(adPlaceName, listener, isPreload);
    }

    default AdItem loadAds(String adPlaceName, AdListener listener, boolean isPreload) {
        return requestAd(adPlaceName, listener, isPreload);
    }

    default AdItem obtainAd(String adPlaceName, AdListener listener, boolean isPreload) {
        return requestAd(adPlaceName, listener, isPreload);
    }

    /**
     * The two-argument requestAd, loadAds and prepareAd take an AdLifecycle, so they go to the
     * lifecycle path. They differ from the three-argument forms only by arity.
     */
    default void requestAd(String adPlaceName, AdLifecycle callback) {
        loadAd(adPlaceName, callback);
    }

    default void loadAds(String adPlaceName, AdLifecycle callback) {
        loadAd(adPlaceName, callback);
    }

    default void prepareAd(String adPlaceName, AdLifecycle callback) {
        loadAd(adPlaceName, callback);
    }

    /**
     * Both presenter aliases return whatever createView returns, including null when the handler
     * builds no view.
     */
    default AdViewPresenter createAdView(Context context, AdItem adItem, AdViewData viewData, View parentView) {
        return createView(context, adItem, viewData, parentView);
    }

    default AdViewPresenter createAdPresenter(Context context, AdItem adItem, AdViewData viewData, View parentView) {
        return createView(context, adItem, viewData, parentView);
    }

    /**
     * Overloads that take (String, int, int, AdItem) report an event rather than request an ad,
     * even when named requestAd, loadAd or preload. The compiler picks them by parameter list
     * alone.
     */
    default void requestAd(String eventType, int adServerId, int adprovider, AdItem itemData) {
        reportEvent(eventType, adServerId, adprovider, itemData);
    }

    default void loadAd(String eventType, int adServerId, int adprovider, AdItem itemData) {
        reportEvent(eventType, adServerId, adprovider, itemData);
    }

    default void preload(String eventType, int adServerId, int adprovider, AdItem itemData) {
        reportEvent(eventType, adServerId, adprovider, itemData);
    }

    default void preloadAds(String eventType, int adServerId, int adprovider, AdItem itemData) {
        reportEvent(eventType, adServerId, adprovider, itemData);
    }

    default void reportAction(String eventType, int adServerId, int adprovider, AdItem itemData) {
        reportEvent(eventType, adServerId, adprovider, itemData);
    }

    /** The slot's config JSON: logMessage hands it to the slot, which applies the first one. */
    default void setAdConfig(String adPlaceName, String config) {
        // The place name becomes logMessage's targetName and the config becomes its message, so a
        // handler whose logMessage does nothing drops the config.
        logMessage(adPlaceName, config);
    }
}
