/*
 * Wraps the Universal Image Loader singleton to load bitmaps synchronously, setting it up with a
 * default configuration from the application context when needed. A mode constant picks one of
 * three fixed option sets.
 */
package com.special.wifi.common.safe.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Static entry point that initializes the image loader lazily from the application context.
 */
public class ImageLoader {
    /**
     * Modes are matched one by one, not as bit flags: 3 (USE_MANAGED | BLOCKING) matches no case
     * and gets the default cached options.
     */
    public static final int USE_MANAGED = 1;
    public static final int BLOCKING = 2;
    public static final int IGNORE = 4;

    /**
     * Shared by the cached and plain option sets; the memory-only set gets its own instance.
     */
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private static final DisplayImageOptions cachedConfig = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .decodingOptions(decodeOptions)
            .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(250))
            .build();
    private static final DisplayImageOptions plainConfig = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .decodingOptions(decodeOptions)
            .build();
    private static final DisplayImageOptions rawConfig = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .decodingOptions(new BitmapFactory.Options())
            .build();


    /**
     * A null context leaves the loader uninitialized, and the next loadBitmap call tries again.
     */
    private static void initLoader(Context context) {
        if (context == null) return;
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
    }


    public static Bitmap loadBitmap(String path, int mode) {
        // Checked on every call, so initialization is tried again until the loader reports it is set up.
        if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            initLoader(ContextHolder.getContext());
        }
        DisplayImageOptions config;
        // USE_MANAGED and unknown modes cache in memory and on disk, BLOCKING caches nowhere, and
        // IGNORE caches in memory only.
        switch (mode) {
            case USE_MANAGED:
                config = cachedConfig;
                break;
            case BLOCKING:
                config = plainConfig;
                break;
            case IGNORE:
                config = rawConfig;
                break;
            default:
                config = cachedConfig;
                break;
        }
        // Blocks the calling thread until the image is decoded, so it must not be called on the
        // main thread.
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(path, config);
    }
}
