/*
 * Small Uri helpers for a prefix test, appending one path segment and reading the last segment.
 * UriCache keeps child Uris of one base Uri by id in a ConcurrentHashMap.
 */
package com.alterel.cleancloud.core.base;

import android.net.Uri;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class UriUtils
{
	public static boolean isUriPrefix(Uri prefix, Uri uri)
	{
		if(null==prefix||null==uri) return false;
		String prefixString = prefix.toString();
		String uriString = uri.toString();
		return uriString.startsWith(prefixString);
	}

	public static Uri appendSegment(Uri prefix, String segment)
	{
		// Returns null for a missing prefix or an empty segment.
		if(null==prefix||TextUtils.isEmpty(segment)) return null;
		Uri.Builder builder = prefix.buildUpon();
		return builder.appendPath(segment).build();
	}

	public static String getLastPathSegment(Uri uri)
	{
		return (null==uri)?null:uri.getLastPathSegment();
	}

	public static class UriCache
	{
		private Uri baseUri;
		private ConcurrentHashMap cache = new ConcurrentHashMap();

		public void clear()
		{
			this.cache.clear();
		}

		public Uri getBaseUri() {
			return this.baseUri;
		}

		public void setBaseUri(Uri baseUri) {
			this.baseUri = baseUri;
		}

		public UriCache() {
		}

		public UriCache(Uri baseUri)
		{
			this.baseUri = baseUri;
		}

		/**
		 * Builds the child once per id and reuses it afterwards. Entries made before setBaseUri
		 * keep the old base until clear is called.
		 */
		public Uri getChildUri(String id)
		{
			Uri uri = (Uri)cache.get(id);
			if(null!=uri) return uri;
			uri = UriUtils.appendSegment(baseUri, id);
			cache.put(id, uri);
			return uri;
		}
	}
}
