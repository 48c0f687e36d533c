/*
 * Routes ad calls by placement id to an AdProvider made by an AdCacheManager, behind a lazily
 * created singleton. init must run first with a non-null Context. It creates the provider factory,
 * fires one immediate preload for the given placement and starts PreloadScheduler with two timing
 * values. loadAd, requestAd and releaseAd each validate the placement, pass through
 * resolveProvider and hand the call to the provider, giving the resolver's error to the callback
 * where there is one. markShown skips the factory and asks AdPreloadManager to refresh the
 * placement.
 */
package com.cmcm.ad.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.ad.adhandlelogic.api.AdListener;
import com.cmcm.ad.data.cache.AdCacheManager;
import com.cmcm.ad.data.config.impl.ConfigDelegate;
import com.cmcm.ad.data.contract.AdPreloader;
import com.cmcm.ad.data.contract.AdProvider;
import com.cmcm.ad.data.contract.AdProviderFactory;
import com.cmcm.ad.data.impl.AdPreloadManager;
import com.cmcm.ad.data.core.schedule.PreloadScheduler;
import com.cmcm.ad.data.rules.ValueHolder;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.AdLifecycle;

public class AdDataManager {

	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile AdDataManager instance;

	/**
	 * Only one of the two fields is meaningful, and callers test provider for null before they
	 * read error.
	 */
	private class ProviderResult {
		AdProvider provider = null;
		ValueHolder error = null;
	}

	private AdProviderFactory dataStore = null;
	private Context context = null;
	private boolean initialized = false;
	private AdPreloader scheduler = null;

	private AdDataManager() {
	}

	public static AdDataManager getInstance() {
		if (null == instance) {
			synchronized (AdDataManager.class) {
				if (null == instance) {
					instance = new AdDataManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The checks run in order: not initialized gives error 4, an empty id gives 1, and a null from
	 * the factory gives 2. The first failure wins, so any call before init reports 4.
	 */
	private ProviderResult resolveProvider(String placementId) {

		ProviderResult result = new ProviderResult();

		// 检查初始化
		if (!initialized) {
			result.error = new ValueHolder(4);
			return result;
		}

		// 路由层检查placementId
		if (TextUtils.isEmpty(placementId)) {
			result.error = new ValueHolder(1);
			return result;
		}
		// 路由层获取Provider
		AdProvider provider = dataStore.create(placementId);
		if (provider == null) {
			result.error = new ValueHolder(2);
		}
		result.provider = provider;
		return result;
	}

	/**
	 * 初始化
	 * 防止多次调用
	 * 先创建DataStore在启动定时器
	 * @param context
	 */
	public void init(Context context, String placementId) {
		// A null context returns before initialized is set, so init can be tried again later; only
		// a completed init blocks repeat calls.
		if (initialized) {
			return;
		}

		if (context == null) {
			return;
		}

		this.context = context;
		// dataStore must exist before startPreloadSchedule runs, because that method hands it to
		// the scheduler.
		dataStore = new AdCacheManager();
		//立即触发一次预加载
		AdPreloadManager.getInstance().preload(placementId);

		startPreloadSchedule();
		initialized = true;
	}

	/**
	 * 请求广告数据
	 * @return payload, 若有错误，返回null
	 */
	public AdItem loadAd(String placementId, AdListener listener,
						 boolean onlyDownloaded, Bundle extra) {
		ProviderResult providerResult;
		AdItem payload = null;

		// An empty id is answered here with error 5, before resolveProvider runs, so the
		// resolver's code 1 never reaches this listener.
		if (TextUtils.isEmpty(placementId)) {
			if (listener != null) {
				listener.onError(new ValueHolder(5));
			}
			return null;
		}

		providerResult = resolveProvider(placementId);
		if (providerResult.provider == null) {
			if (listener != null) {
				listener.onError(providerResult.error);
			}
			return null;
		}

		payload = providerResult.provider.requestAd(placementId, listener,
				onlyDownloaded, extra);

		return payload;
	}

	/**
	 * 异步监听
	 * @param lifecycle
	 */
	public void requestAd(String placementId, AdLifecycle lifecycle) {
		ProviderResult providerResult;
		if (TextUtils.isEmpty(placementId)) {
			return;
		}

		// 路由层获取Provider，若出现错误，返回错误原因
		providerResult = resolveProvider(placementId);
		if (providerResult.provider == null) {
			if (lifecycle != null) {
				// Resolution errors reach the lifecycle through onPayload rather than through a
				// separate error callback.
				lifecycle.onPayload(providerResult.error);
			}
			return;
		}

		// 调用AdProvider
		providerResult.provider.setListener(placementId, lifecycle);
	}

	/**
	 * 释放广告
	 */
	public void releaseAd(String placementId, String providerKey) {
		ProviderResult providerResult;
		if (TextUtils.isEmpty(placementId) || TextUtils.isEmpty(providerKey)) {
			return;
		}

		// 路由层获取Provider
		providerResult = resolveProvider(placementId);
		if (providerResult.provider == null) {
			return;
		}

		// 调用AdProvider
		providerResult.provider.release(providerKey);
	}

	/**
	 * 启动定时器预加载
	 */
	private void startPreloadSchedule() {
		ConfigDelegate delegate = ConfigDelegate.getInstance();
		// 20 and 30 are passed as the default arguments; preloadAll then takes the interval before
		// the first delay.
		long firstTime = delegate.getLong("", "preloadFirstTimeMin", 20);
		long scheduleTime = delegate.getLong("", "preloadScheduleTimeMin", 30);
		scheduler = PreloadScheduler.getInstance();
		scheduler.preloadAll(scheduleTime, firstTime, dataStore);
	}

	public void markShown(String placementId) {
		if (TextUtils.isEmpty(placementId)) {
			return;
		}

		// Works even before init, because it does not go through resolveProvider.
		AdPreloadManager.getInstance().refresh(placementId);
	}
}
