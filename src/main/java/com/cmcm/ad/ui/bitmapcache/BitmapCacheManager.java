/*
 * Builds one shared Volley image pipeline and serves image loads through it. The first getInstance
 * call runs the whole setup: initCacheSize sizes an in-memory LRU cache from the device memory
 * class, then initImageLoader picks a disk directory, wraps a 100 MB DiskBasedCache and a network
 * stack in a started RequestQueue, and creates the ImageLoader. setAppContext has to be called
 * before that first getInstance call; otherwise the constructor falls back to the AdSdkManager
 * context. loadImage may be called from any thread because it re-posts to the main looper, while
 * displayImage calls the loader directly. All instance entry points synchronize on the singleton.
 */
package com.cmcm.ad.ui.bitmapcache;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.cmcm.ad.AdSdkManager;

import java.io.File;
import java.util.HashSet;

public class BitmapCacheManager {
    /**
     * Upper bound for the memory cache in bytes; initCacheSize only ever lowers it. With a 16 MB
     * memory class the eighth is 2,097,152, which replaces this 3,145,728; with 64 MB the eighth
     * is 8 MB, so 3 MB stays.
     */
    private static int maxCacheSize = 3 * 1024 * 1024; // 3M
    private static volatile BitmapCacheManager instance;
    private static Context appContext;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    private Cache diskCache;
    private Handler mainHandler;
    private ImageLoader.ImageListener noOpListener = new ImageLoader.ImageListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        }
    };

    /**
     * Reads the static appContext, so the context set through setAppContext is only used if it was
     * set before the first getInstance call.
     */
    private BitmapCacheManager() {
        initCacheSize(appContext);
    }

    /**
     * Double-checked locking; the volatile field makes sure a second thread never sees a
     * half-built instance.
     */
    public static BitmapCacheManager getInstance() {
        if (instance == null) {
            synchronized (BitmapCacheManager.class) {
                if (instance == null) {
                    instance = new BitmapCacheManager();
                }
            }
        }
        return instance;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * If neither the icon directory nor the app cache directory is available, this returns early
     * and leaves imageLoader null, and getImageLoader then throws.
     */
    private synchronized void initImageLoader(Context context, ImageLoader.ImageCache imageCache) {
        if (!BitmapCacheDirs.initialized) {
            BitmapCacheDirs.init(context, context.getPackageName() + "_volley");
        }
        File newDiskCacheDir;
        String iconDir = BitmapCacheDirs.getIconCacheDir();
        if (!TextUtils.isEmpty(iconDir)) {
            newDiskCacheDir = new File(iconDir);
        } else {
            newDiskCacheDir = getDiskCacheDir(context);
        }
        if (newDiskCacheDir == null) {
            return;
        }
        // Used only by the HttpClientStack branch; if the package lookup fails, "volley/0" is
        // kept.
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        HttpStack stack;
        if (Build.VERSION.SDK_INT >= 9) {
            stack = new HurlStack();
        } else {
            stack = new com.android.volley.toolbox.HttpClientStack(AndroidHttpClient.newInstance(userAgent));
        }
        // Rethrows VolleyError unchanged and wraps any other exception in a VolleyError, so every
        // failure reaches the queue's error path and then the listener's onErrorResponse.
        BasicNetwork network = new BasicNetwork(stack) {
            @Override
            public NetworkResponse performRequest(Request<?> request) throws VolleyError {
                NetworkResponse resp = new NetworkResponse(new byte[1]);
                try {
                    resp = super.performRequest(request);
                    if (resp != null) {
                        Uri.parse(request.getUrl());
                    }
                } catch (VolleyError e) {
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new VolleyError(e);
                }
                return resp;
            }
        };
        // A disk cache that was already created is reused, so running this again keeps the cached
        // entries.
        if (this.diskCache == null) {
            this.diskCache = new com.android.volley.toolbox.DiskBasedCache(newDiskCacheDir, 100 * 1024 * 1024);
        }
        this.requestQueue = new RequestQueue(this.diskCache, network);
        // The queue has to be started before the ImageLoader is created, or the loader's requests
        // would never be dispatched.
        this.requestQueue.start();
        this.imageLoader = new ImageLoader(this.requestQueue, imageCache);
    }

    private synchronized void initCacheSize(Context context) {
        if (context == null) {
            context = AdSdkManager.getInstance().getContext();
        }
        // getMemoryClass returns megabytes; "activity" is the ACTIVITY_SERVICE name.
        int memClass = ((ActivityManager) context.getSystemService("activity")).getMemoryClass();
        int cacheSize = (1024 * 1024 * memClass) / 8;
        // A zero bound is treated as unset, and a larger bound is capped to one eighth of the app
        // heap.
        if (maxCacheSize == 0 || maxCacheSize > cacheSize) {
            maxCacheSize = cacheSize;
        }
        initImageLoader(context, new SkippingLruCache(maxCacheSize));
    }

    private File getDiskCacheDir(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        File file = new File(cacheDir.getAbsolutePath() + "/cm_image_cache/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Throws when initImageLoader returned early for lack of a disk directory.
     */
    public synchronized ImageLoader getImageLoader() {
        if (this.imageLoader == null) {
            throw new IllegalStateException("ImageLoader not initialized");
        }
        return this.imageLoader;
    }

    /**
     * A null url is silently ignored. Volley's ImageLoader.get must run on the main thread, so
     * calls from other threads are posted to a Handler on the main looper, which is created once
     * and then reused.
     */
    public synchronized void loadImage(final String url, final ImageLoader.ImageListener listener) {
        if (url != null) {
            if (isMainThread()) {
                getImageLoader().get(url, listener);
            } else {
                if (this.mainHandler == null) {
                    this.mainHandler = new Handler(Looper.getMainLooper());
                }
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BitmapCacheManager.this.getImageLoader().get(url, listener);
                    }
                });
            }
        }
    }

    /**
     * Calls the loader directly, so callers must already be on the main thread. A response without
     * a bitmap, as an immediate cache miss delivers, leaves the view unchanged.
     */
    public synchronized void displayImage(final ImageView imageView, final String url) {
        if (!(url == null || imageView == null)) {
            getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response != null && response.getBitmap() != null) {
                        imageView.setImageBitmap(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

    /**
     * A url that is present in skipKeys has its next putBitmap dropped, and removing the url
     * consumes the entry, so each entry skips exactly one store.
     */
    class SkippingLruCache extends LruBitmapCache {
        HashSet<String> skipKeys = new HashSet<>();

        public SkippingLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            if (this.skipKeys.remove(url)) {
                return;
            }
            super.putBitmap(url, bitmap);
        }
    }

    private boolean isMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        }
        return false;
    }
}
