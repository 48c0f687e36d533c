/*
 * Base for load requests: it keeps the scenario through ScenarioBase, plus flags that loaders
 * read. NewsDetailLoader checks isUseCache to choose between asynchronous and synchronous body
 * storage.
 */
package com.special.news.base;

import com.special.news.loader.base.ScenarioBase;
import com.special.news.model.ONewsScenario;

public abstract class BaseRequest extends ScenarioBase {
	// 加载的模式
	public int loadMode = 1;
	// 是否强制刷新
	boolean forceReload = false;
	/**
	 * Defaults to false, so bodies are stored synchronously unless a caller opts in.
	 */
	private boolean useCache = false;

	public BaseRequest(ONewsScenario scenario) {
		super(scenario);
	}

	public boolean isForceReload() {
		return forceReload;
	}

	public void setForceReload(boolean forceReload) {
		this.forceReload = forceReload;
	}

	public boolean isUseCache() {
		return useCache;
	}

	public void setUseCache(boolean isUseCache) {
		this.useCache = isUseCache;
	}
}
