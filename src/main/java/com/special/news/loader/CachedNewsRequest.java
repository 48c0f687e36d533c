/*
 * Describes a cache-only news query that NewsLoadTask.loadCachedNews passes to queryNewsAfter
 * together with the scenario.
 */
package com.special.news.loader;

import com.special.news.base.BaseRequest;
import com.special.news.model.ONewsScenario;

public class CachedNewsRequest extends BaseRequest {

	/**
	 * -1 means no limit, which toString prints as 全部 (all).
	 */
	int count             = -1;

	/**
	 * There is no setter here, so the Integer.MIN_VALUE default is what reaches queryNewsAfter.
	 */
	int startIndex        = Integer.MIN_VALUE;

	public CachedNewsRequest(ONewsScenario scenario) {
		super(scenario);
	}

	public int getCount() {
		return count;
	}

	public CachedNewsRequest setCount(int count) {
		this.count = count;
		return this;
	}

	@Override
	public String toString() {
		return "" + String.format("[查询参数|缓存] %s\n", getScenario()) + "    * 开始位置: " + startIndex + "\n"
				+ "    * 获取数量: "
				+ (count == -1 ?
				"全部"
				: count)
				+ "\n";
	}
}
