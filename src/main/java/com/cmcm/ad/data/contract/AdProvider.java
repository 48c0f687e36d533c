/*
 * Operations of one ad source, each keyed by a position id string: request an item, preload,
 * attach a lifecycle listener, release.
 */
package com.cmcm.ad.data.contract;

import android.os.Bundle;

import com.cmcm.ad.adhandlelogic.api.AdListener;
import com.cmcm.ad.data.core.item.AdItem;
import com.cmcm.ad.interfaces.AdLifecycle;

public interface AdProvider {

    AdItem requestAd(String posId, AdListener listener, boolean adMopub, Bundle extras);

    void preload(String posId);

    void setListener(String posId, AdLifecycle lifecycle);

    void release(String posId);
}
