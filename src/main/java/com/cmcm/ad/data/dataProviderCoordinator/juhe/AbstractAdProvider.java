/*
 * Base class for ad providers. It passes load outcomes to one optional LoadCallback and stores the
 * request limit set through setMaxCount. Subclasses implement load and the remaining
 * AdDataProvider methods, then call the report methods. While no listener is set, each report is
 * dropped.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe;

import com.cmcm.ad.data.dataProviderCoordinator.api.AdDataProvider;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.config.LoadCallback;
import com.cmcm.ad.data.core.item.AdItem;

import java.util.List;

public abstract class AbstractAdProvider implements AdDataProvider {
    public LoadCallback listener;
    /**
     * Holds the last value passed to setMaxCount, with no range checks.
     */
    protected int requestCount;

    /**
     * 设置加载广告监听
     */
    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }

    /**
     * 加载广告
     */
    public abstract void load(String placementId, String animType);

    public void reportError(String requestId) {
        if (listener != null) {
            listener.onLoadSuccess("", requestId);
        }
    }

    /**
     * 加载成功
     */
    public void reportEvent(String placementId, String requestId) {
        if (listener != null) {
            listener.onLoadSuccess(placementId, requestId);
        }
    }

    /**
     * 加载失败
     */
    public void reportLoad(String placementId, int errorCode, String errorMsg) {
        // Passes an empty request id, unlike reportLoadResult, which forwards the caller's id.
        if (listener != null) {
            listener.onLoadFail(placementId, "", errorCode, errorMsg);
        }
    }

    /**
     * 加载请求结果
     */
    public void reportLoadResult(String placementId, String requestId, int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onLoadFail(placementId, requestId, errorCode, errorMsg);
        }
    }

    @Override
    public void setMaxCount(int num) {
        requestCount = num;
    }

    @Override
    public List<AdItem> getCachedAds(int maxRequest) {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }
}
