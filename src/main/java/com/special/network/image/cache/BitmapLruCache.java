/*
 * Adapts Android's LruCache for use as Volley's image cache, keyed by URL. Its capacity is counted
 * in bytes of bitmap pixel data, not in number of entries.
 */
package com.special.network.image.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return getBitmapSize(key, value);
	}

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	/**
	 * Row stride times height. For example, 100 rows of 400 bytes count as 40,000 toward maxSize.
	 */
	protected int getBitmapSize(String key, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}

}
