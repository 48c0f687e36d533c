/*
 * An image view whose loadImage fetches a URL through BitmapCacheManager's shared loader, so every
 * such view shares one memory cache, disk cache and request queue.
 */
package com.cm.content.onews.bitmapcache;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class AsyncImageView extends NetworkImageView {

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds the manager on first use, and throws IllegalStateException when it could not make its
     * loader.
     */
    public void loadImage(final String url) {
        setImageUrl(url, BitmapCacheManager.getInstance().getImageLoader());
    }
}
