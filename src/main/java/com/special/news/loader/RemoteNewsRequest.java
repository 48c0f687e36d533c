/*
 * Holds the params, album key and refresh flag that NewsLoadTask.loadAlbum uses to fetch an album
 * and to decide whether to write it back.
 */
package com.special.news.loader;

import com.cm.content.onews.logging.Logger2;
import com.special.news.base.BaseRequest;
import com.special.news.http.NewsParams;

public class RemoteNewsRequest extends BaseRequest {

	NewsParams request  ;

	public boolean forceRefresh;

	String mode;

	private String key;

	protected RemoteNewsRequest() {
		super(null);
	}

	public String getKey() {
		return key;
	}

	/**
	 * Needs request to be set first; loadAlbum calls it with a cached child's last update time or
	 * "0".
	 */
	public void setParam(String val) {
		this.request.setLastUpdateTime(val);
	}

	@Override
	public String toString() {
		return "[LOAD_REMOTE]" + scenario + "\n" + "    * URL         : " + "\n"
				+ Logger2.formatLines(null, request != null ? request.getUrl() : "", "&", 2) + "\n"
				+ "    * MODE        : " + mode + "\n";
	}

	public NewsParams getRequest() {
		return request;
	}
}
