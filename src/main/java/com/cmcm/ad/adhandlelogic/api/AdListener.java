/*
 * Callback base for ad list loads: subclasses must handle errors and loaded lists, while refresh
 * notifications do nothing unless overridden.
 */
package com.cmcm.ad.adhandlelogic.api;

import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.AdPayload;

import java.util.List;

/**
 * Ad列表监听
 */
public abstract class AdListener {
    public abstract void onError(AdPayload adPayload);

    public void onAdsRefreshed(List<AdItem> ads) {

    }

    public abstract void onAdsLoaded(List<AdItem> ads);
}
