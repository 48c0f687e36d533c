/*
 * Plain in-memory implementation of AdParams: each setter stores a field and each getter returns
 * one. reset restores every field to its declared initial value so one object can be reused.
 * Extras go into a map created on the first putExtra.
 */
package com.cmcm.ad.adhandlelogic.model;

import android.content.Context;

import com.cmcm.ad.adhandlelogic.api.AdParams;
import com.cmcm.ad.interfaces.AdItem;

import java.util.HashMap;
import java.util.Map;

public class AdParamsImpl implements AdParams {

    private int type = 0;
    private String message = "";
    private AdItem adItem = null;
    private Context context = null;
    private boolean cancelable = false;
    private Done callback = null;
    private int retryCount = 0;
    private String title = "";
    private String iconUrl = "";
    private String subtitle = "";
    /**
     * Null until the first putExtra, and set back to null by reset rather than cleared.
     */
    private Map<String, Object> extras;
    private int timeoutMillis = 0;
    /**
     * Defaults to true, unlike the cancelable flag, and reset restores true.
     */
    private boolean enabled = true;

    @Override
    public void reset() {
        // Every field returns to its declared initial value, which also drops the context and
        // callback references.
        type = 0;
        message = "";
        adItem = null;
        context = null;
        cancelable = false;
        callback = null;
        retryCount = 0;
        title = "";
        iconUrl = "";
        subtitle = "";
        extras = null;

        timeoutMillis = 0;
        enabled = true;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setAdItem(AdItem adItem) {
        this.adItem = adItem;
    }

    @Override
    public AdItem getAdItem() {
        return adItem;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public void setCallback(Done callback) {
        this.callback = callback;
    }

    @Override
    public Done getCallback() {
        return callback;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void putExtra(String key, Object value) {
        // Created lazily, so objects that never use extras hold no map; a repeated key replaces
        // the earlier value, and HashMap accepts a null key or value.
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        extras.put(key, value);
    }
}
