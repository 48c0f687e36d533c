package com.cmcm.ad.interfaces;

import android.content.Context;
import android.view.View;

import com.cmcm.ad.adhandlelogic.listener.AdRequestListener;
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
    AdItem requestAd(String adPlaceName, AdRequestListener listener, boolean isPreload);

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
}
