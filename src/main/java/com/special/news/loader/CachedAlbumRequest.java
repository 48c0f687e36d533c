/*
 * Describes a cache-only lookup of news under an album id; toString prints only its scenario.
 */
package com.special.news.loader;

import com.special.news.base.BaseRequest;

public class CachedAlbumRequest extends BaseRequest {

	private String albumId;

	protected CachedAlbumRequest() {
		super(null);
	}

	@Override
	public String toString() {
		return "" + String.format("[查询参数|缓存] %s\n", getScenario());
	}

	public String getAlbumId() {
		return albumId;
	}
}
