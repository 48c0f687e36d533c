/*
 * Decodes an image file into a Bitmap downsampled so its pixel count stays near a given screen
 * area, using a smaller 16-bit color format. decodeSampled first reads only the image bounds, then
 * computeSampleSize and computeRawSize turn those bounds into an inSampleSize. decodeStream then
 * opens the file and decodes it through its file descriptor. Null comes back for an empty path,
 * unreadable bounds, a file that cannot be opened, or repeated out-of-memory failures.
 */
package com.special.picturerecovery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 根据屏幕尺寸，获取该屏幕下对应的合适的Bitmap
 */
public final class BitmapLoader {
    /**
     * 根据屏幕的尺寸，返回一个合适的Bitmap
     */
    public static Bitmap decodeSampled(String path, int screenWidth, int screenHeight) {
        // A null or empty path skips all decoding.
        if (path == null || path.length() <= 0) {
            return null;
        }
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        Bitmap bmp = null;

        try {
            opt.inJustDecodeBounds = true;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(path, opt);
            // A bounds-only decode leaves outWidth or outHeight at -1 when the file cannot be read
            // as an image, so nothing further is tried.
            if (opt.mCancel || opt.outWidth == -1 || opt.outHeight == -1) {
                return null;
            }

            // Worked example: a 4000x3000 image on a 1080x1920 screen gives sqrt(12000000 /
            // 2073600) ≈ 2.4, floored to 2, and computeSampleSize keeps it at 2.
            opt.inSampleSize = computeSampleSize(opt, -1, screenWidth
                    * screenHeight);
            opt.inJustDecodeBounds = false;
            opt.inScaled = false;
            opt.inMutable = false;
            bmp = decodeStream(path, opt);
        } catch (OutOfMemoryError err) {
            try {
                // Each retry doubles the sample size (for example 2, then 4, then 8). After the
                // third failure, null is returned.
                opt.inSampleSize *= 2;
                opt.inJustDecodeBounds = false;
                bmp = decodeStream(path, opt);
            } catch (OutOfMemoryError exc) {
                try {
                    opt.inSampleSize *= 2;
                    opt.inJustDecodeBounds = false;
                    bmp = decodeStream(path, opt);
                } catch (OutOfMemoryError exc2) {
                    // Once all three attempts have failed, a garbage collection is requested and
                    // the method returns null.
                    System.gc();
                    bmp = null;
                }
            }
        }
        return bmp;
    }

    /**
     * 使用decodeFileDescriptor方法
     */
    private static Bitmap decodeStream(final String path,
                                       final BitmapFactory.Options opt) {
        Bitmap bmp = null;
        FileInputStream fs = null;
        try {
            // If the file cannot be opened or read, the error is printed and null is returned; the
            // stream is closed in the finally block either way.
            fs = new FileInputStream(path);
            if (opt == null) {
                bmp = BitmapFactory.decodeFileDescriptor(fs.getFD());
            } else {
                bmp = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, opt);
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
        return bmp;
    }

    private static int computeSampleSize(BitmapFactory.Options options,
                                         int minSideLength, int maxNumOfPixels) {
        int initialSize = computeRawSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        // Sizes up to 8 are raised to the next power of two, so 5 becomes 8. Larger sizes are
        // raised to a multiple of 8, so 10 gives (10 + 7) / 8 * 8 = 16.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private static int computeRawSize(BitmapFactory.Options options,
                                      int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // The square root turns the area ratio into a per-side shrink factor. A cap of -1 means no
        // pixel limit, which gives 1.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.floor(Math
                .sqrt(w * h / maxNumOfPixels));

        int upperBound;
        // A minSideLength of -1 means no side limit and uses the fixed bound 128; this class
        // always passes -1.
        if (minSideLength == -1) {
            upperBound = 128;
        } else {
            upperBound = (int) Math.min(Math.floor(w / minSideLength),
                    Math.floor(h / minSideLength));
        }
        // When the pixel cap demands more shrinking than the side limit allows, the cap wins. With
        // both limits off the result is 1.
        if (upperBound < lowerBound) {
            return lowerBound;
        } else if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
