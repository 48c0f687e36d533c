/*
 * Reports whether a photo file shows a face. It decodes a downsampled bitmap and runs Android's
 * FaceDetector, looking for at most one face. A null or missing file, a failed decode or a bitmap
 * not in RGB_565 gives false.
 */
package com.special.picturerecovery.helper;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import com.special.picturerecovery.BitmapLoader;

import java.io.File;

public class FaceChecker {

    public static boolean hasFace(File srcFile, boolean isVideo) {
        boolean hasFace = false;

        if (srcFile != null && srcFile.exists()) {
            Bitmap bitmap = BitmapLoader.decodeSampled(srcFile.getPath(), 400, 400);
            // FaceDetector.findFaces works on RGB_565 bitmaps, so other configs are skipped rather
            // than converted.
            if (bitmap != null && bitmap.getConfig() == Bitmap.Config.RGB_565) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                if (bitmapWidth % 2 > 0) { // 宽度为奇数时无法识别, 补成偶数
                    // For example, a 399 × 300 bitmap is rescaled to 400 × 300.
                    bitmapWidth += 1;
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, false);
                }
                FaceDetector detector = new FaceDetector(bitmapWidth, bitmapHeight, 1);
                FaceDetector.Face[] faces = new FaceDetector.Face[1];
                int num = detector.findFaces(bitmap, faces);
                try {
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The result array holds one face, so num is 0 or 1.
                hasFace = (num > 0);
            }
        }
        return hasFace;
    }
}
