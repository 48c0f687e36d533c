/*
 * A request for news detail loading: the content ids to fetch, a count, a state code and flags
 * that NewsDetailLoader reads to choose its load path. State 3 takes the comma-joined detail path
 * and state 2 the empty-body query path. Any other state goes through the local lookup by first
 * key.
 */
package com.special.news.base;

import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;

import java.util.ArrayList;
import java.util.List;

public class LoadRequest extends BaseRequest {
	/**
	 * getKeys returns this list itself, so callers and addKeysFrom append to the same list; order
	 * is kept and duplicates are not removed.
	 */
	private List<String> keys = new ArrayList<String>();
	private boolean offline = false;
	private int count;

	public LoadRequest(ONewsScenario scenario) {
		super(scenario);
	}

	public List<String> getKeys() {
		return keys;
	}

	public boolean isOffline() {
		return offline;
	}

	// -----------------------------------------------------------------
	// 状态保存和查询
	// -----------------------------------------------------------------

	private int state = 0;

	// 无网络
	public LoadRequest markNoNetwork() {
		// The same code that LoadResult uses for no network.
		state = 3;
		return this;
	}

	// 无更多内容
	public boolean isNoMoreContent() {
		return state == 2;
	}

	// 无网络
	public boolean isNoNetwork() {
		return state == 3;
	}

	// -----------------------------------------------------------------
	// 属性访问
	// -----------------------------------------------------------------

	boolean forceRefresh = false;

	public boolean isForceRefresh() {
		return forceRefresh;
	}

	public int getCount() {
		return count;
	}

	// -----------------------------------------------------------------
	// Add content id
	// -----------------------------------------------------------------
	private void addKey(String id) {
		keys.add(id);
	}

	public void addKeysFrom(List<NewsItem> items) {
		for (NewsItem item : items) {
			addKey(item.getContentId());
		}
	}

	String channel = "SCORE_BOARD";

	public String getChannel() {
		return channel;
	}

}
