/*
 * Supplies a launcher icon for a package name as a bitmap about 50 dp square, falling back to the
 * system default app icon whenever the name is empty or the icon cannot be loaded. A lazily
 * created singleton holds a byte-sized LRU cache keyed by package name. getIcon checks that cache
 * first and only then asks the PackageManager, renders or unwraps the drawable, scales it and
 * stores an immutable copy. The default icon is a static bitmap shared by every caller and decoded
 * again if it has been recycled.
 */
package com.special.power.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.special.base.application.BaseApplication;
import com.special.utils.ScreenUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppIconLoader {
    public static final String TAG = AppIconLoader.class.getSimpleName();
    private static AppIconLoader instance;
    private static Options defaultOptions = new Options();
    private static Bitmap defaultIcon;
    private Cache<String, Bitmap> cache;
    Context context;
    private final SparseArray<String> sparseNames = new SparseArray<>();
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Object lock = new Object();

    public static class Options {
        private int threadCount;
        private int cacheSize;
    }

    static {
        defaultOptions.threadCount = 1;
        // The cache budget is in bytes, because BitmapLruCache measures entries in bytes: one
        // twentieth of the maximum heap, so a 256 MB heap allows about 12.8 MB of icon pixels.
        defaultOptions.cacheSize = (int) (Runtime.getRuntime().maxMemory() / 20);
    }

    private AppIconLoader(Options options) {
        this.executor = Executors.newFixedThreadPool(options.threadCount);
        this.cache = new BitmapLruCache(options.cacheSize);
        this.context = BaseApplication.getAppContext();
        // Decodes the shared default icon during construction, so later fallbacks usually reuse
        // it.
        getDefaultIcon();
    }

    public Bitmap getDefaultIcon() {
        // Decodes again when another holder has recycled the shared bitmap, so callers never
        // receive a recycled default.
        if (defaultIcon == null || defaultIcon.isRecycled()) {
            defaultIcon = BitmapFactory.decodeResource(this.context.getResources(), android.R.drawable.sym_def_app_icon);
        }
        return defaultIcon;
    }

    public static synchronized AppIconLoader getInstance() {
        AppIconLoader appIconLoader;
        synchronized (AppIconLoader.class) {
            if (instance == null) {
                instance = new AppIconLoader(defaultOptions);
            }
            appIconLoader = instance;
        }
        return appIconLoader;
    }

    /**
     * Lookup runs in order: empty name, then cache, then PackageManager. loadAppIcon already
     * returns the default on failure, so the final line is reached only if it returns null.
     */
    public Bitmap getIcon(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return getDefaultIcon();
        }
        Bitmap bitmapIcon = getCachedIcon(packageName);
        if (bitmapIcon != null) {
            return bitmapIcon;
        }
        bitmapIcon = loadAppIcon(packageName);
        if (bitmapIcon != null) {
            return bitmapIcon;
        }
        return getDefaultIcon();
    }

    @Nullable
    public Bitmap loadAppIcon(String packageName) {
        Bitmap bitmap = null;
        try {
            Drawable drawable = this.context.getPackageManager().getApplicationIcon(packageName);
            // The target size is 50 dp converted to pixels, for example 150 px at density 3, and
            // is used for both width and height.
            int targetSize = ScreenUtils.dipToPx(this.context, 50.0f);
            Bitmap scaled;
            // From API 26 the drawable is painted onto a new bitmap. Below it the drawable is cast
            // to BitmapDrawable, and a drawable of any other type throws ClassCastException, which
            // the catches below turn into the default icon.
            if (Build.VERSION.SDK_INT >= 26) {
                scaled = scaleBitmap(drawableToBitmap(drawable), targetSize, targetSize);
            } else {
                scaled = scaleBitmap(((BitmapDrawable) drawable).getBitmap(), targetSize, targetSize);
            }
            if (!(scaled == null || scaled.isRecycled())) {
                // Caches and returns an immutable copy of the scaled bitmap, not the scaled bitmap
                // itself.
                bitmap = scaled.copy(scaled.getConfig(), false);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                this.cache.put(packageName, bitmap);
                return bitmap;
            }
        } catch (OutOfMemoryError e) {
            // After an OutOfMemoryError the method requests a garbage collection and still returns
            // the default icon rather than failing.
            e.printStackTrace();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return getDefaultIcon();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // getOpacity() equal to PixelFormat.OPAQUE (-1) picks the smaller RGB_565 format; any
        // other opacity keeps an alpha channel. A drawable without a positive intrinsic size makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled independently to exactly targetWidth by targetHeight, so aspect ratio
        // is not kept; 96 px to 150 px is a factor of 1.5625.
        matrix.postScale(((float) targetWidth) / ((float) width), ((float) targetHeight) / ((float) height));
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * Locks the cache object, the same monitor that BitmapLruCache's synchronized methods use. A
     * recycled entry is evicted and reported as a miss, so the next getIcon loads the icon again.
     */
    public Bitmap getCachedIcon(String pkg) {
        Bitmap bitmap;
        synchronized (this.cache) {
            if (TextUtils.isEmpty(pkg)) {
                bitmap = null;
            } else {
                bitmap = this.cache.get(pkg);
                if (bitmap != null && bitmap.isRecycled()) {
                    this.cache.remove(pkg);
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }
}
