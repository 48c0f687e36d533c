/*
 * Builds the NewsParams for a channel's related-news query, which NewsLoadTask.loadRelatedNews
 * sends through requestRelatedNews.
 */
package com.special.news.loader;

import com.cm.content.onews.logging.Logger2;
import com.special.news.base.BaseRequest;
import com.special.news.config.NewsSdk;
import com.special.news.http.NewsParams;
import com.special.news.model.ONewsScenario;

public class ChannelNewsRequest extends BaseRequest {

	NewsParams request = null;

	public ChannelNewsRequest(ONewsScenario scenario) {
		super(scenario);
	}

	/**
	 * Must run before getRequest, which otherwise returns null. The params' scenario comes from
	 * channelScenario, ctype comes from this request's own scenario, and count is fixed at 10.
	 */
	public ChannelNewsRequest setChannel(String channelId, byte channelScenario) {

		this.request = NewsParams.createRecommend();
		this.request.setScenario(ONewsScenario.createWithType(channelScenario).getHexId());
		this.request.setCount(10);
		this.request.setCtype(this.scenario.resolveSdkName(NewsSdk.instance));
		this.request.setContentId(channelId);
		return this;
	}

	public NewsParams getRequest() {
		Logger2.logNewsList("[LOAD_RELATED] : " + request);
		return request;
	}

}
