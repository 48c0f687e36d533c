/*
 * Wraps android.util.LruCache behind the Cache interface and counts each bitmap by its pixel
 * bytes, so the limit given to the constructor is a byte budget. Every operation is synchronized
 * on the instance. Recycled bitmaps are hidden on read, and removal recycles what it drops.
 */
package com.special.power.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapLruCache implements Cache<String, Bitmap> {
    public static final String TAG = "do";
    private LruCache<String, Bitmap> cache;

    public BitmapLruCache(int maxSize) {
        this.cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }

            protected int bitmapSize(String key, Bitmap value) {
                // Byte size is row bytes times height, for example 600 × 150 = 90,000 bytes for a
                // 150 px ARGB_8888 icon. A null value counts as zero.
                return value != null ? value.getRowBytes() * value.getHeight() : 0;
            }
        };
    }

    @Override
    public synchronized boolean put(String key, Bitmap value) {
        this.cache.put(key, value);
        return true;
    }

    @Override
    public synchronized Bitmap get(String key) {
        Bitmap value = this.cache.get(key);
        // A recycled bitmap that is still stored is reported as absent rather than returned.
        return value == null || value.isRecycled() ? null : value;
    }

    @Override
    public synchronized void remove(String key) {
        // Recycles the removed bitmap, so no caller may keep using an icon after it has been
        // removed here.
        Bitmap old = this.cache.remove(key);
        if (old != null && !old.isRecycled()) {
            old.recycle();
        }
    }

    @Override
    public String toString() {
        return this.cache != null ? this.cache.toString() : "Cache is empty";
    }
}
