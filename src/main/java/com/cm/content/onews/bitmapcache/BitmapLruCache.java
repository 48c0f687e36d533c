/*
 * A bitmap LRU, keyed by URL, that serves as Volley's memory image cache.
 */
package com.cm.content.onews.bitmapcache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache  extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}
	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Sizes entries in bytes, so maxSize is a byte budget. A 100x100 ARGB_8888 bitmap has
		// 400-byte rows, which gives 40,000.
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
