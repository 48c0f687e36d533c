/*
 * Takes a quarter-scale snapshot of a view on the main thread, blurs it on the shared background
 * thread and hands the result back on the main thread. start clears the cancel flag and calls
 * onStart at once. The snapshot waits for view.post so that layout has run. Both the snapshot step
 * and the delivery check the flag, so a cancel made before delivery stops onBlurred and onFinished
 * for that run.
 */
package com.special.accountdetect.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Takes a small picture of a view and blurs it off the main thread, for the frosted cover over
 * the demo results.
 */
public class BlurLoader {

    public interface BlurCallback {
        void onStart();

        void onBlurred(Bitmap bitmap);

        void onFinished();
    }

    /**
     * Each side of the snapshot is the view's side divided by this: a 400 by 200 view gives a 100
     * by 50 bitmap.
     */
    private static final int SCALE = 4;
    /**
     * Pixels averaged on each side of the centre, so a window holds up to 7 pixels.
     */
    private static final int RADIUS = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Checked before the snapshot and again before delivery; start clears it and cancel sets it.
     */
    private volatile boolean cancelled;

    /**
     * The picture is taken once the view has a size; onBlurred gets null if it never gets one.
     */
    public void start(final View view, final BlurCallback callback) {
        cancelled = false;
        callback.onStart();
        view.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                // The view is drawn here on the main thread, and only the blur moves off it; a
                // null snapshot is passed straight through to onBlurred.
                final Bitmap small = capture(view);
                BackgroundHandlerThread.post(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap blurred = small == null ? null : blur(small);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // onFinished follows onBlurred only when the run is not cancelled,
                                // so a cancelled run ends after onStart with no further callback.
                                if (!cancelled) {
                                    callback.onBlurred(blurred);
                                    callback.onFinished();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    private static Bitmap capture(View view) {
        // Integer division: a view narrower or shorter than 4 pixels gives 0 and so no snapshot.
        int width = view.getWidth() / SCALE;
        int height = view.getHeight() / SCALE;
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas down makes the whole view fit into the smaller bitmap.
        canvas.scale(1f / SCALE, 1f / SCALE);
        view.draw(canvas);
        return bitmap;
    }

    /** A box blur, once across and once down. */
    static Bitmap blur(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        // The first pass runs along rows, with neighbours 1 apart and rows width apart, into pass.
        // The second runs down columns, with neighbours width apart and columns 1 apart, back into
        // pixels, so pixels ends up holding both passes.
        boxBlur(pixels, pass, width, height, 1, width);
        boxBlur(pass, pixels, height, width, width, 1);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /** Blurs along lines of length n; step is the distance between neighbours in a line, line between lines. */
    private static void boxBlur(int[] in, int[] out, int n, int lines, int step, int line) {
        for (int l = 0; l < lines; l++) {
            int base = l * line;
            for (int i = 0; i < n; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the ends of a line: at i 0 it covers 0 to 3, so count
                // is 4, while a pixel in the middle averages 7.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(n - 1, i + RADIUS); k++) {
                    int c = in[base + k * step];
                    // The unsigned shift keeps alpha from going negative. Each channel is averaged
                    // separately and truncated by the integer division below.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                out[base + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
