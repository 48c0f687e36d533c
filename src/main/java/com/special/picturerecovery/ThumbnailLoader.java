/*
 * Decodes image files into bitmaps, shrinking them by a power-of-two or multiple-of-eight sample
 * factor so their pixel count fits a requested budget. When memory runs out, it retries with
 * coarser sampling. decodeSampledBitmap first reads only the image bounds, derives inSampleSize
 * through computeSampleSize and computeInitialSampleSize, then decodes via decodeFile. Each
 * instance also holds an LRU bitmap cache measured in bytes.
 */
package com.special.picturerecovery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

public class ThumbnailLoader {

    private final int poolSize = 2;
    private ExecutorService executor = null;
    private androidx.collection.LruCache<String, Bitmap> bitmapCache;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public ThumbnailLoader(Context context) {
        this.context = context;
        long maxMemory = Runtime.getRuntime().maxMemory();
        int cacheSize = (int) (maxMemory / 16);
        // Capacity is in bytes, one sixteenth of the heap limit: a 256 MB limit gives 16 MB.
        // sizeOf charges each bitmap its row bytes times its height, for example 2,560 x 480 =
        // 1,228,800 for a 640x480 ARGB_8888 bitmap.
        this.bitmapCache = new androidx.collection.LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }

            public int bitmapSize(String paramName, Bitmap bitmap) {
                if (bitmap != null) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
                return 0;
            }
        };
    }

    @SuppressLint("NewApi")
    public static Bitmap decodeSampledBitmap(String pathName, boolean originalImage, int maxWidth, int maxHeight) {
        if (pathName != null && pathName.length() > 0) {
            if (originalImage) {
                try {
                    return decodeFile(pathName, null);
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(pathName, options);
                // outWidth and outHeight stay -1 when the header cannot be decoded, for example
                // for a missing or non-image file.
                if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                    return null;
                }
                // Example: a 4000x3000 image with a 400x300 budget of 120,000 pixels gives
                // sqrt(12,000,000 / 120,000) = 10, which computeSampleSize rounds up to 16. The
                // decoded bitmap is then about 250 pixels wide.
                options.inSampleSize = computeSampleSize(options, -1, maxWidth * maxHeight);
                options.inJustDecodeBounds = false;
                // Turns off density scaling, so the output size depends only on inSampleSize.
                options.inScaled = false;
                return decodeFile(pathName, options);
            } catch (OutOfMemoryError e2) {
                try {
                    // Each retry doubles the sample factor, which halves both sides and quarters
                    // the memory; after two retries the method gives up.
                    options.inSampleSize *= 2;
                    options.inJustDecodeBounds = false;
                    return decodeFile(pathName, options);
                } catch (OutOfMemoryError e3) {
                    try {
                        options.inSampleSize *= 2;
                        options.inJustDecodeBounds = false;
                        return decodeFile(pathName, options);
                    } catch (OutOfMemoryError e4) {
                        System.gc();
                        return null;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Decodes through the file descriptor of a stream it opens and always closes. Null options
     * means a full-size decode with default settings. Returns null when the file cannot be opened
     * or its data cannot be decoded.
     */
    private static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(pathName);
            if (options == null) {
                bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD());
            } else {
                bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    /**
     * Factors up to 8 round up to a power of two (3 becomes 4, 5 becomes 8); larger factors round
     * up to a multiple of eight (10 becomes 16, 17 becomes 24).
     */
    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        if (initialSize <= 8) {
            int roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
            return roundedSize;
        }
        return ((initialSize + 7) / 8) * 8;
    }

    /**
     * lowerBound is the smallest factor that brings width times height within maxNumOfPixels, and
     * it is never below 1. upperBound is the largest factor that keeps both sides at least
     * minSideLength, or 128 when that is -1. lowerBound is returned when the bounds cross or when
     * only a pixel limit is given. Example: 1000x1000 with a 120,000-pixel budget gives ceil(2.89)
     * = 3.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt((w * h) / maxNumOfPixels));
        int upperBound = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        }
        return minSideLength != -1 ? upperBound : lowerBound;
    }

}
