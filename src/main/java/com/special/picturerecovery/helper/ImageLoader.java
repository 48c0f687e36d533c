/*
 * Wraps the Universal Image Loader singleton so a view can show a local or remote image with one
 * call. loadImageWithListener picks default options by isVideo and shows the empty-uri drawable
 * for a null or empty url. Otherwise it initializes the shared loader on first real use, turns
 * absolute paths into file URIs and hands the request to displayImage. displayImage loads
 * asynchronously and reports to the listener, if one is given.
 */
package com.special.picturerecovery.helper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.special.base.application.BaseApplication;
import com.special.picturerecovery.R;

public class ImageLoader {
    /**
     * Default photo options: memory cache on, disk cache off, exact scaling, EXIF orientation
     * applied. The photo_empty drawable is shown when the uri is empty.
     */
    public static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageForEmptyUri(R.drawable.photo_empty)
            .considerExifParams(true)
            .build();

    /**
     * Video defaults, built with the same settings as imageOptions.
     */
    private static DisplayImageOptions videoOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageForEmptyUri(R.drawable.photo_empty)
            .considerExifParams(true)
            .build();

    /**
     * Same as loadImageWithListener, with no listener.
     */
    public static void loadImage(String url, ImageView imageView, DisplayImageOptions options, boolean isVideo, int widthDp, int heightDp) {
        loadImageWithListener(url, imageView, options, isVideo, widthDp, heightDp, null);
    }

    public static void loadImageWithListener(String url, final ImageView imageView, DisplayImageOptions options, boolean isVideo, int widthDp, int heightDp, ImageLoadingListener listener) {
        // 设置默认options
        if (options == null) {
            if (isVideo) {
                options = videoOptions;
            } else {
                options = imageOptions;
            }
        }

        final DisplayImageOptions receiver = options;
        // The empty-url case returns before the loader is initialized, so it works even if the
        // loader was never set up.
        if (url == null || url.equals("")) {
            imageView.setImageDrawable(receiver.getImageForEmptyUri(imageView.getResources()));
            return;
        }

        // 初始化Loader
        if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            initLoader();
        }

        if (isVideo) {
            if (url.startsWith("/")) {
                url = ImageDownloader.Scheme.FILE.wrap(url);
            }
        } else {
            if (url.startsWith("/")) {
                url = "file://" + url;
            }
        }

        // widthDp and heightDp go into the target ImageSize without conversion. ImageViewAware
        // keeps only a weak reference to the view.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView, true), receiver, new ImageSize(widthDp, heightDp), listener, null);
    }

    private static void initLoader() {
        Context context = BaseApplication.getAppContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Images kept in the memory cache are limited to half the screen size in pixels, e.g. a
        // 1080 × 1920 screen gives 540 × 960.
        int screenWidth = metrics.widthPixels / 2;
        int screenHeight = metrics.heightPixels / 2;
        ImageLoaderConfiguration loaderConfig = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(screenWidth, screenHeight)
                .imageDownloader(new BaseImageDownloader(context))
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(loaderConfig);
    }
}
