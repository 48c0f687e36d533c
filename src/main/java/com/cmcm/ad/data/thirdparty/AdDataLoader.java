/*
 * Wraps a SimpleAggregateLoader bound to one placement id and forwards listener, loader, count and
 * timeout settings to it. A load first pushes the public callback field, then the preload flag,
 * then clears the loader's cache. getAds later reads cached ads back from that same loader.
 */
package com.cmcm.ad.data.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.data.dataProviderCoordinator.api.AdDataProvider;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.AdPlaceholder;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.config.SimpleAggregateLoader;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.AbstractAdProvider;
import com.cmcm.ad.data.core.item.AdItem;

import java.util.List;

public class AdDataLoader {
    private Context context;
    protected final SimpleAggregateLoader juheRequest;
    public AdPlaceholder callback;

    /**
     * Fails fast with IllegalArgumentException on a null context, then on a null or empty posId.
     * An Activity is swapped for its application context, so the loader built here keeps no
     * Activity reference.
     */
    public AdDataLoader(Context mContext, String posId) {
        if (mContext == null) {
            throw new IllegalArgumentException("Context can't be null");
        }
        if (mContext instanceof Activity) {
            this.context = mContext.getApplicationContext();
        } else {
            this.context = mContext;
        }

        if (TextUtils.isEmpty(posId)) {
            throw new IllegalArgumentException("posid can't be null");
        }

        juheRequest = new SimpleAggregateLoader(context, posId);
    }

    public void setAdListener(AdDataProvider.ProviderCallback listener) {
        if (juheRequest != null) {
            juheRequest.setLoadListener(listener);
        }
    }

    public void load() {
        doLoad(false);
    }

    /**
     * The callback field is pushed only when non-null, so leaving it null keeps whatever callback
     * the loader already had. isPreload is false when this is reached through load().
     */
    protected void doLoad(boolean isPreload) {
        if (callback != null) {
            juheRequest.setCallback(callback);
        }
        juheRequest.setPreload(isPreload);
        juheRequest.clearCache();
    }

    /**
     * 获取多个ad对象
     */
    public List<AdItem> getAds(int count) {
        // juheRequest is final and assigned in the constructor, so this returns whatever the
        // loader's cache yields for count.
        if (juheRequest != null) {
            return juheRequest.getCachedAds(count);
        }
        return null;
    }

    /**
     * 添加请求类型
     */
    public void addLoader(String adType, AbstractAdProvider loader) {
        if (juheRequest != null) {
            juheRequest.addLoader(adType, loader);
        }
    }

    /**
     * 设置选择广告位的数量
     */
    public void setAdCount(int num) {
        juheRequest.setRequestNum(num);
    }

    /**
     * 设置超时请求时间
     */
    public void setRequestTimeout(int timeout) {
        juheRequest.setTimeoutSeconds(timeout);
    }

    /**
     * 设置回调option
     */
    public void setOption(int option) {
        if (juheRequest != null) {
            juheRequest.setTimeoutSeconds(option);
        }
    }
}
