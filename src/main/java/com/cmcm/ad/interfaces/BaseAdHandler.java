/*
 * Do-nothing base for AdHandler that subclasses extend, overriding only what they need.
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
public abstract class BaseAdHandler implements AdHandler {

    @Override
    public AdItem requestAd(String adPlaceName, AdListener listener, boolean isPreload) {
        // No real request is made. A non-null listener gets onError with an empty payload, and the
        // caller gets null either way.
        if (listener != null) {
            listener.onError(new AdPayload() {
            });
        }
        return null;
    }

    @Override
    public void loadAd(String adPlaceName, AdLifecycle callback) {
        // Only onPayload runs, with an empty payload; onInit and onFinish are not called here.
        if (callback != null) {
            callback.onPayload(new AdPayload() {
            });
        }
    }

    @Override
    public AdViewPresenter createView(Context context, AdItem adItem, AdViewData viewData, View parentView) {
        return null;
    }

    @Override
    public void reportEvent(String eventType, int adServerId, int adprovider, AdItem itemData) {

    }

    @Override
    public void logMessage(String targetName, String message) {

    }
}
