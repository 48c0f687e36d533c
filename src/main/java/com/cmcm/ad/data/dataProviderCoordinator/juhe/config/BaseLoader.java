/*
 * Base for position loaders that holds the context, position id, ad kind and an optional
 * placeholder callback. Its defaults do nothing: getAds returns null, isReady returns false,
 * setLoadListener and setTimeoutSeconds ignore their input, and setMaxCount only stores the count
 * in index for subclasses.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.config;

import android.content.Context;

import com.cmcm.ad.data.dataProviderCoordinator.api.AdDataProvider;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.AdPlaceholder;
import com.cmcm.ad.data.core.item.AdItem;

import java.util.List;

/**
 * @hide
 */
public abstract class BaseLoader implements AdDataProvider {
    protected Context context;
    protected AdPlaceholder callback;
    protected String adKind;
    /**
     * AggregateLoader compares the position id of incoming failure callbacks against this value.
     */
    public String posId = null;
    protected int index = 0;

    protected BaseLoader(Context context, String posId, String adKind) {
        this.context = context;
        this.posId = posId;
        this.adKind = adKind;
    }

    public void setCallback(AdPlaceholder placeholder) {
        this.callback = placeholder;
    }

    public void setLoadListener(ProviderCallback callback) {

    }

    @Override
    public void setMaxCount(int count) {
        index = count;
    }

    @Override
    public List<AdItem> getAds(int count) {
        return null;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    public void setTimeoutSeconds(int seconds) {

    }
}
