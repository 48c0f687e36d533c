/*
 * Static wrappers around Glide. preload warms Glide's caches for a URL. load and loadRounded put a
 * URL into an ImageView, the latter through the blurring CircleTransformation. loadWithCallback
 * decodes a bitmap with a placeholder and also hands it to a callback.
 */
package com.cmcm.ad.ui.bitmapcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * 图片加载
 */
public class ImageLoader {

    public static void preload(Context context, String url) {
        // Fetches into Glide's caches without a target, so a later load of the same URL can be
        // served from them.
        Glide.with(context).load(url).preload();
    }

    public static void load(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    public static void loadRounded(Context context, String url, ImageView imageView,int radius){
        // radius becomes the blur radius of CircleTransformation.
        RequestOptions requestOptions = new RequestOptions().transform(new CircleTransformation(radius));
        Glide.with(context).load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Receives the decoded bitmap once Glide has it; it is not called on failure.
     */
    public interface ImageLoadCallback {
        void onLoaded(Bitmap bitmap);
    }

    public static void loadWithCallback(Context context, String url, int defaultResId,
                                        final ImageView imageView, final ImageLoadCallback callback) {
        RequestOptions options = new RequestOptions();
        // asBitmap makes the listener receive a Bitmap, and the placeholder shows until the
        // request ends.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap().placeholder(defaultResId);
        requestBuilder.load(url).apply(options)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object tModel, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // The method returns false after the callback, so Glide still sets the
                        // bitmap into imageView.
                        if (null != callback) {
                            callback.onLoaded(resource);
                        }
                        //true if the listener has handled setting the resource on the target itself.
                        // False if a placeholder should be set instead.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide; the callback is not
                        // told.
                        return false;
                    }
                }).into(imageView);
    }
}
