/*
 * A RemoteLoader whose first and update loads both run the parent's step first, then aim the
 * params at NewsSdk's getEurocupHomePath, with channel as the content id and this request's
 * scenario for ctype and scenario.
 */
package com.special.news.loader;

import com.cm.content.onews.logging.Logger2;
import com.special.news.config.NewsSdk;
import com.special.news.http.NewsParams;

public class RelatedNewsRequest extends RemoteLoader {

	String channel;

	protected RelatedNewsRequest() {
		super(null);

	}

	@Override
	public RemoteLoader loadFirst() {
		return this.prepareRelatedFresh();
	}

	@Override
	public RemoteLoader loadUpdate() {
		return this.actionLabel();
	}

	@Override
	public NewsParams getRequest() {
		Logger2.logNewsList("[LOAD_RELATED] : " + request);
		return request;
	}

	/**
	 * Reached through loadUpdate. The parent's loadUpdate runs first, so these four settings are
	 * applied after whatever it sets on request.
	 */
	public RelatedNewsRequest actionLabel() {
		super.loadUpdate();
		request.setBaseUrl(NewsSdk.INSTAMCE.getEurocupHomePath());
		request.setContentId(channel);
		request.setCtype(scenario.resolveSdkName(NewsSdk.instance));
		request.setScenario(scenario.getHexId());
		return this;
	}

	/**
	 * Reached through loadFirst, in the same order as actionLabel, but after the parent's
	 * loadFirst.
	 */
	public RelatedNewsRequest prepareRelatedFresh() {
		super.loadFirst();
		request.setBaseUrl(NewsSdk.INSTAMCE.getEurocupHomePath());
		request.setContentId(channel);
		request.setCtype(scenario.resolveSdkName(NewsSdk.instance));
		request.setScenario(scenario.getHexId());
		return this;
	}

}
