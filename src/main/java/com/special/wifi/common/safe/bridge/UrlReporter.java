package com.special.wifi.common.safe.bridge;

import com.special.concurrent.background.BackgroundThread;

/**
 * Hands an image URL to the bridge's ImageLoader, which fetches it into its caches, off the
 * calling thread. The mode is ImageLoader.loadBitmap's (any value but 2 and 4 uses the cached
 * configuration).
 */
public class UrlReporter {

    public static void report(final String url, final int mode) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.loadBitmap(url, mode);
            }
        });
    }
}
