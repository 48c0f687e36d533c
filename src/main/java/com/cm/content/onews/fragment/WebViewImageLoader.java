/*
 * Fetches image data as strings through the shared Volley queue and writes each result into the
 * page by calling the page's setDomImg function with a base64 GIF data URI. Every request is
 * tagged with this loader's hashCode, so cancel can remove exactly this loader's queued requests.
 * The callback holds the loader through a SoftReference and reads its webView field when a
 * response arrives; cancel nulls that field, so late responses do nothing.
 */
package com.cm.content.onews.fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.cm.content.onews.bitmapcache.BitmapCacheManager;
import com.cm.content.onews.network.request.StringRequest;
import com.special.webview.BaseWebView;

import java.lang.ref.SoftReference;

public class WebViewImageLoader {


	/** WebView */
	private BaseWebView webView;
	private RequestQueue requestQueue;

	public WebViewImageLoader(BaseWebView webView) {
		requestQueue = BitmapCacheManager.getInstance().getRequestQueue();
		this.webView = webView;
	}

	public void cancel() {
		// Cleared first so a response already being delivered finds no view to write into.
		webView = null;
		// Boxed to match the tag set in loadImage, which autoboxes the same int value.
		final Integer ownerId = hashCode();
		requestQueue.cancelAll(
				new RequestQueue.RequestFilter() {
					@Override public boolean apply(Request<?> request) {
						return (request instanceof StringRequest)
							&& ownerId.equals(request.getTag());
					}
				}
		);
	}

	public void loadImage(String url, String id) {
		StringRequest request = new StringRequest(
				url,
				new DomImageCallback(this, id));
		request.setTag(hashCode());
		requestQueue.add(request);
	}

	// Escapes backslashes and single quotes so the value stays inside a JS string literal
	private static String escapeJs(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
	}

	private final static class DomImageCallback
			implements Response.Listener<String> {
		/**
		 * Soft reference, so a pending request does not keep the loader reachable.
		 */
		private SoftReference<WebViewImageLoader> imageCallbackOwner;
		private String imageId;

		DomImageCallback(WebViewImageLoader owner, String id) {
			this.imageCallbackOwner = new SoftReference<WebViewImageLoader>(owner);
			this.imageId = id;
		}

		@Override
		public void onResponse(String response) {
			WebViewImageLoader owner = imageCallbackOwner.get();
			if (owner != null) {
				BaseWebView webView = owner.webView;
				if (webView != null) {
					try {
						// Both values are escaped, e.g. an id a'b becomes a\'b, so neither can end
						// the JavaScript string early.
						webView.loadUrl("javascript:setDomImg('" + escapeJs(imageId) + "', 'data:image/gif;base64," + escapeJs(response.trim()) + "')");
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

}
