/*
 * Draws a rotating, fading halo bitmap as a busy indicator. setupDrawing must run first: it
 * registers a one-shot pre-draw listener that waits for a non-zero measurement, makes the view
 * square by setting its width to its height, loads and scales the halo, and fixes the drawing
 * bounds. Until that listener finishes, onDraw draws nothing. After startSpinning, every onDraw
 * pass rotates the halo, advances the shared angle and invalidates again, so the animation keeps
 * going until spinning is turned off or setCancelScan(true) is set.
 */
package com.special.wifi.lib.antivirus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.alterel.wifi.R;
import com.special.utils.BitmapOptionsHelper;
import com.special.wifi.antivirus.compat.ViewLayerHelper;
import com.special.wifi.common.safe.bridge.ImageLoader;

import java.util.Arrays;
import java.util.HashSet;

public class SafetyCheckProgressView extends View {

    private Paint paint;
    private int measuredWidth, measuredHeight;
    private RectF bounds;
    private int haloSize;
    private boolean layoutReady;
    /**
     * Halo rotation in degrees; drawSpinner adds 4 on each frame and takes the result modulo 360.
     */
    private float angle;
    private Bitmap haloBitmap;

    private boolean spinning;

    protected static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    static {
        BitmapOptionsHelper.configure(decodeOptions);
        // Decode bitmaps as mutable where supported.
        if (Build.VERSION.SDK_INT >= 11) {
            decodeOptions.inMutable = true;
        }
    }

    private boolean cancelScan;
    private long startTime;
    private boolean modelMatched;

    private static HashSet<String> unsupportedModels = new HashSet<String>(Arrays.asList(
            "LG-E425g"
    ));

    private final boolean modelFlag;

    public SafetyCheckProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutReady = false;
        paint = new Paint();
        bounds = new RectF();
        modelFlag = false;
        startTime = -1;
        haloBitmap = null;
        measuredHeight = 0;
        measuredWidth = 0;
        cancelScan = false;
        spinning = false;
        angle = 0;
    }

    public void setCancelScan(boolean cancelScan) {
        this.cancelScan = cancelScan;
    }

    /**
     * Restarts at 230 degrees, where |180 - 230| = 50 gives alpha 0, so the halo starts hidden and
     * fades in over the next frames. No redraw is requested here.
     */
    public void resetSpinner() {
        angle = 230.0f;
        spinning = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try{
            // Listed models get their layer adjusted by the helper.
            String model = Build.MODEL;
            // The assignment stores the match result in modelMatched as well as testing it.
            if ((modelMatched = unsupportedModels.contains(model))) {
                ViewLayerHelper.setSoftwareLayer(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setupDrawing() {

        if (layoutReady) return;

        paint.setAntiAlias(true);
        paint.setDither(false);


        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!layoutReady) {
                    measuredHeight = getMeasuredHeight();
                    measuredWidth = getMeasuredWidth();

                    // Returning true lets this frame draw while the listener stays registered, so
                    // the measurement is tried again on the next pre-draw pass.
                    if (measuredHeight <= 0 || measuredWidth <= 0) {
                        return true;
                    }

                    // Sets the width to the measured height so the view is square; measuredWidth
                    // takes the new value at once rather than waiting for the new layout.
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = measuredHeight;
                        setLayoutParams(layoutParams);
                        measuredWidth = measuredHeight;
                    }

                    haloSize = Math.min(measuredWidth, measuredHeight);
                    haloBitmap = loadHalo(R.drawable.wifi_speedo_halo, haloSize, haloSize);
                    if (haloBitmap != null) {
                        BitmapShader shader = new BitmapShader(haloBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        paint.setShader(shader);
                    }
                    // Marked ready even if the halo failed to load; drawSpinner then skips the
                    // bitmap but still rotates and invalidates.
                    layoutReady = true;

                    bounds.left = 0;
                    bounds.top = 0;
                    bounds.right = measuredWidth;
                    bounds.bottom = measuredHeight;
                }

                // The observer captured at registration can stop being alive, and in that case the
                // listener is removed from the view's current observer instead.
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(this);
                } else {
                    ViewTreeObserver vto = getViewTreeObserver();
                    if (vto != null) {
                        vto.removeOnPreDrawListener(this);
                    }
                }

                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!layoutReady) return;
        if (cancelScan) {
            return;
        }

        if (spinning) {
            drawSpinner(canvas);
        }
    }

    private void drawSpinner(Canvas canvas) {

        canvas.save();
        canvas.rotate(angle, bounds.centerX(), bounds.centerY());
        // Fade the halo out around the 180 degree position.
        if (Math.abs(180.0f - angle) < 80.0f) {
            int val = (int) Math.abs(180.0f - angle);
            if (val > 50) {
                // Alpha ramps from 0 at 50 degrees away from 180 up to 255 at 80 degrees away;
                // e.g. angle 254 gives val 74 and alpha 24 * 255 / 30 = 204.
                paint.setAlpha((val - 50) * 255 / 30);
            } else {
                paint.setAlpha(0);
            }
        } else {
            paint.setAlpha(255);
        }
        if (haloBitmap != null) {
            canvas.drawBitmap(haloBitmap, null, bounds, paint);
        }
        canvas.restore();
        // Invalidating from inside the draw schedules the next frame, and at 4 degrees per frame
        // one full turn takes 90 frames.
        angle += 4;
        angle = angle % 360;

        invalidate();
    }

    private Bitmap loadHalo(int resId, int width, int height) {
        Bitmap image = ImageLoader.loadBitmap("drawable://" + resId, 2);

        // Scales only when the loaded size differs from the target; the unscaled original is
        // recycled, so only the scaled copy is kept.
        if (image != null && (image.getWidth() != width || image.getHeight() != height)) {
            Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, false);
            image.recycle();
            image = scaled;
        }

        return image;
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    /**
     * No redraw is requested here; the frame already queued by drawSpinner then finds spinning
     * false and skips the halo.
     */
    public void stopSpinning() {
        spinning = false;
    }
}
