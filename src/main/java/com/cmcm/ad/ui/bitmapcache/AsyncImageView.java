/*
 * An ImageView that remembers the context it was built with and hands URL loading to the
 * Glide-based ImageLoader helper in this package, with or without a bitmap callback.
 */
package com.cmcm.ad.ui.bitmapcache;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        this(context, null);
        this.context = context;
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Used by both load methods; every constructor sets it.
     */
    private Context context;

    public void loadImage(String url) {

        ImageLoader.load(context,url,this);

    }

    /**
     * defaultResId is shown as the placeholder while the URL loads.
     */
    public void loadImageWithCallback(String url, int defaultResId, ImageLoader.ImageLoadCallback callback) {
        ImageLoader.loadWithCallback(context,url,defaultResId,this,callback);
    }


}
