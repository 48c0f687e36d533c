/*
 * Holds a list of news items plus scenario, timing and header metadata; results carry these and
 * ResultMerger combines them.
 */
package com.special.news.base;

import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;
import com.special.news.model.ResponseHeader;

import java.util.ArrayList;
import java.util.List;

public class ResultBase {

	private ONewsScenario scenario;
	/**
	 * Starts empty and may later be replaced through setItems by any list, even null, which
	 * getCount treats as zero items.
	 */
	private List<NewsItem> items = new ArrayList<NewsItem>();
	/**
	 * NewsDetailLoader stores an elapsed duration in milliseconds here, not a clock time.
	 */
	private long timestamp;
	/**
	 * 合并时是否替换已有数据
	 */
	public boolean replace = false;
	private ResponseHeader newsType;

	public List<NewsItem> getItems() {
		return items;
	}

	public void setItems(List<NewsItem> items) {
		this.items = items;
	}

	public ONewsScenario getScenario() {
		return scenario;
	}

	public void setScenario(ONewsScenario scenario) {
		this.scenario = scenario;
	}

	public int getCount() {
		return items != null ? items.size() : 0;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setNewsType(ResponseHeader newsType) {
		this.newsType = newsType;
	}

	public ResponseHeader getNewsType() {
		return newsType;
	}
}
