/*
 * Decodes images from streams, byte arrays or files into bitmaps downscaled by an integer sample
 * size. Each decoder first reads only the bounds, then raises the sample size by one and re-reads
 * the bounds until the shorter side is at most the pixel limit, and finally decodes pixels with
 * that size. Stream input is read fully into memory and handed to the byte-array decoder. Any
 * failure prints its stack trace and yields null.
 */
package com.special.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {
    private static final String tag = null;

    private static float widthLimit = 20;
    private static float heightLimit = 20;
    private static int sampleLimit = 5;

    /**
     * 从输入流加载图片
     *
     * @param is 输入流
     */
    public static Bitmap decodeStream(InputStream is, final int bitmapPixLimit) {
        // If reading the stream fails, readStream returns null, and decodeByteArray then returns
        // null as well.
        return decodeByteArray(readStream(is), bitmapPixLimit);
    }

    /**
     * 加载文件中的图片
     */
    public static Bitmap decodeFile(File file, final int bitmapPixLimit) {
        try {
            if (file == null || !file.exists()) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            //取得图片大小和格式
            options.inSampleSize = 1;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            int sampleSize = 1;

            // The loop tests the shorter reported side against the limit after each bounds-only
            // pass at the next sample size. If the file can't be decoded, outWidth and outHeight
            // are -1, so with any non-negative limit the loop ends at once.
            while ((options.outWidth < options.outHeight ? options.outWidth : options.outHeight) > bitmapPixLimit) {
                sampleSize++;
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            }

            options.inSampleSize = sampleSize;
            // Clearing inJustDecodeBounds makes this last call allocate pixels. Reusing the same
            // options object carries the chosen sample size over.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *
     * @param imageSource 图片byte数据
     * @param bitmapPixLimit 图片限制大小
     */
    public static Bitmap decodeByteArray(byte[] imageSource, final int bitmapPixLimit) {
        if (imageSource == null) {
            return null;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            //取得图片大小和格式
            options.inSampleSize = 1;
            BitmapFactory.decodeByteArray(imageSource, 0, imageSource.length, options);

            int sampleSize = 1;
            // This is the same shrinking loop as decodeFile with the minimum spelled out:
            // sampleSize grows by one per pass until the shorter side the decoder reports fits
            // bitmapPixLimit.
            while (true) {
                int size;
                if (options.outWidth < options.outHeight) {
                    size = options.outWidth;
                } else {
                    size = options.outHeight;
                }
                if (size > bitmapPixLimit) {
                    sampleSize++;
                    options.inSampleSize = sampleSize;
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(imageSource, 0, imageSource.length, options);
                    continue;
                } else
                    break;
            }

            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(imageSource, 0, imageSource.length, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] readStream(InputStream inStream) {
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read returns -1. The stream is not closed here, so
            // the caller keeps ownership of it.
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inStream.read(buffer, 0, 1024)) != -1) {
                outStream.write(buffer, 0, len);
            }
            return outStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
