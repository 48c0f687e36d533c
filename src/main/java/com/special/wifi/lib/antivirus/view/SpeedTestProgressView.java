/*
 * Draws a speed gauge: a hand bitmap rotated by the current speed, plus a progress arc with a dot
 * image at its moving end. setupDrawing sets up the three paints and registers a one-shot pre-draw
 * listener. That listener waits for a non-zero measurement, makes the view square, loads the hand
 * and dot images and computes the three drawing rectangles; onDraw draws nothing before that.
 * setSpeed supplies both inputs: speed turns the hand through speedToAngle's stepped scale, and
 * percent sets the arc sweep and the dot angle.
 */
package com.special.wifi.lib.antivirus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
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

public class SpeedTestProgressView extends View {

    /**
     * Gauge breakpoints in units of speed / 1024. They must stay ascending for the binary search,
     * and each interval gets the same share of the dial, so the scale is piecewise linear.
     */
    private static final float[] speedSteps = new float[]{
            0, 2, 15, 128, 512, 1024, 2048, 10 * 1024, 20 * 1024
    };

    /**
     * Nine breakpoints make eight intervals of 270 / 8 = 33.75 degrees each.
     */
    private static final float stepAngle = 270.0f / (speedSteps.length - 1);

    private Paint handPaint, progressPaint, dotPaint;
    private int measuredWidth, measuredHeight;
    private RectF handBounds, arcBounds, dotBounds;

    private boolean layoutReady;
    private Bitmap handBitmap, dotBitmap;
    private int handSize;
    private float arcInset;

    private float percent = 0.0f;

    private float speedValue = 0;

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
    private boolean modelListed;

    private static HashSet<String> unsupportedModels = new HashSet<String>(Arrays.asList(
            "LG-E425g"
    ));

    private final boolean modelFlag;

    public SpeedTestProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutReady = false;
        handPaint = new Paint();
        progressPaint = new Paint();
        dotPaint = new Paint();

        arcBounds = new RectF();
        handBounds = new RectF();
        dotBounds = new RectF();
        modelFlag = false;
        startTime = -1;
        handBitmap = null;
        dotBitmap = null;
        measuredHeight = 0;
        measuredWidth = 0;
        cancelScan = false;
        arcInset = 0;
    }

    public void setCancelScan(boolean cancelScan) {
        this.cancelScan = cancelScan;
    }

    public void setSpeed(float percent, float speed) {
        // Only a changed percent is accepted: a call with the same percent keeps the old
        // speedValue and posts no redraw.
        if (this.percent == percent)
            return;
        this.percent = percent;
        this.speedValue = speed;
        postInvalidate();
    }

    public float getPercent() {
        return percent;
    }

    /**
     * Clears percent without changing speedValue or asking for a redraw.
     */
    public void resetPercent() {
        percent = 0.0f;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try{
            // Listed models get their layer adjusted by the helper.
            String model = Build.MODEL;
            if ((modelListed = unsupportedModels.contains(model))) {
                ViewLayerHelper.setSoftwareLayer(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setupDrawing() {

        if (layoutReady) return;

        int color = getResources().getColor(R.color.gen_smbl_lightgreen);

        handPaint.setAntiAlias(true);
        handPaint.setFilterBitmap(true);

        progressPaint.setAntiAlias(true);
        progressPaint.setDither(false);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(
                getResources().getDimension(R.dimen.wifi_speed_test_progress_stroke_width)
        );

        dotPaint.setAntiAlias(true);
        dotPaint.setFilterBitmap(true);

        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!layoutReady) {
                    measuredHeight = getMeasuredHeight();
                    measuredWidth = getMeasuredWidth();

                    if (measuredHeight <= 0 || measuredWidth <= 0) {
                        return true;
                    }

                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = measuredHeight;
                        setLayoutParams(layoutParams);
                        measuredWidth = measuredHeight;
                    }

                    createHandBitmap();
                    dotBitmap = ImageLoader.loadBitmap("drawable://" + R.drawable.wifi_speedo_progress_dot, 2);

                    layoutReady = true;

                    // The arc sits 7% of the height inside the edges, e.g. 28 px on a 400 px view,
                    // so arcBounds runs from 28 to 372.
                    arcInset = measuredHeight * 0.07f;

                    handBounds.left = 0;
                    handBounds.top = 0;
                    handBounds.right = measuredWidth;
                    handBounds.bottom = measuredHeight;

                    arcBounds.left = arcInset;
                    arcBounds.top = arcInset;
                    arcBounds.right = measuredWidth - arcInset;
                    arcBounds.bottom = measuredHeight - arcInset;

                    float dotSize = getResources().getDimension(R.dimen.wifi_speed_test_progress_dot_stroke_width);
                    // The dot is centred on the arc's rightmost point at mid-height, the 0-degree
                    // position, and drawGauge rotates it about the view centre to the arc's end.
                    // With width 400, inset 28 and a 20 px dot, the box spans 362 to 382 across
                    // and 190 to 210 down.
                    dotBounds.left = measuredWidth - arcInset - dotSize / 2f;
                    dotBounds.top = (measuredHeight - dotSize) / 2f;
                    dotBounds.right = dotBounds.left + dotSize;
                    dotBounds.bottom = dotBounds.top + dotSize;
                }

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

        drawGauge(canvas);
    }

    private void drawGauge(Canvas canvas) {
        // Tries again to load the hand if the listener's attempt produced nothing; if it still
        // fails, the whole gauge, arc included, is skipped for this frame.
        if (handBitmap == null) {
            createHandBitmap();
            if (handBitmap == null)
                return;
        }

        canvas.save();

        float rotate = speedToAngle(speedValue);
        canvas.rotate(rotate, handBounds.centerX(), handBounds.centerY());

        canvas.drawBitmap(handBitmap, null, handBounds, handPaint);

        canvas.restore();

        // Canvas angles run clockwise from 3 o'clock. The arc starts at 127.5 degrees and the
        // negative sweep runs counter-clockwise, so percent 0.5 ends it at 127.5 - 37.5 = 90,
        // straight down.
        canvas.drawArc(arcBounds, 127.5f, -75f * percent, false, progressPaint);

        if (dotBitmap != null) {
            canvas.save();
            // Uses the arc's end angle so the dot sits on its tip.
            float dotAngle = 127.5f - 75f * percent;
            canvas.rotate(dotAngle, handBounds.centerX(), handBounds.centerY());
            canvas.drawBitmap(dotBitmap, null, dotBounds, dotPaint);
            canvas.restore();
        }
    }

    /**
     * Maps {@code speed} onto the hand's angle in degrees.
     */
    private static float speedToAngle(float speed) {
        // Scale the speed down by 1024 to the unit of the steps
        float speedMbs = speed / 1024f;

        // Check if requested speed is above the gauge maximum
        if (speedMbs >= speedSteps[speedSteps.length - 1])
            return 135f;

        // Check if requested speed is below the gauge minimum
        if (speedMbs <= 0f)
            return 225f;

        // The guards above keep speedMbs strictly between the first and last step, so index ends
        // up between 1 and 8 and index - 1 is always a valid lower step.
        int index = Arrays.binarySearch(speedSteps, speedMbs);
        if (index <= 0) {
            // Requested speed value is between the two indices
            // Invert insertion point
            index = -(index + 1);
        }

        // On an exact hit, such as 128 at index 3, the lower step is 15 and deltaSpeed spans the
        // whole interval, which gives 225 + 3 * 33.75.
        float lowerSpeed = speedSteps[index - 1];
        float higherSpeed = speedSteps[index];
        float deltaSpeed = speedMbs - lowerSpeed;

        // Worked example: speed 8192 gives speedMbs 8, which lies between steps 2 and 15 at index
        // 2, so the angle is 225 + 33.75 + 6 / 13 * 33.75, about 274.3.
        float baseAngle = 225f;

        float deltaAngle = stepAngle * (index - 1);
        baseAngle += deltaAngle;
        baseAngle += deltaSpeed / (higherSpeed - lowerSpeed) * stepAngle;
        // Zero sits at 225 degrees and the top of the scale at 225 + 270 = 495, which wraps to the
        // same 135 returned above for the maximum.
        baseAngle %= 360f;

        return baseAngle;
    }

    private void createHandBitmap() {
        // The hand is square and sized to the smaller side, so it fills handBounds once the view
        // is square.
        handSize = Math.min(measuredWidth, measuredHeight);
        handBitmap = loadScaledBitmap(R.drawable.wifi_speedo_hand, handSize, handSize);
    }

    private Bitmap loadScaledBitmap(int resId, int targetWidth, int targetHeight) {
        Bitmap bitmap = ImageLoader.loadBitmap("drawable://" + resId, 2);
        if (bitmap == null)
            return null;
        if (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
            Bitmap scaled = scaleBitmap(bitmap, targetWidth, targetHeight);
            // The unscaled source is recycled once the scaled copy exists.
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * Draws the source into a new ARGB_8888 bitmap through a scale matrix with bitmap filtering;
     * e.g. a 200x200 source drawn to 400x400 is scaled by 2 on both axes.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeigh) {
        Bitmap scaleBitmap = Bitmap.createBitmap(newWidth, newHeigh, Bitmap.Config.ARGB_8888);
        float scaleX = newWidth / (float) bitmap.getWidth();
        float scaleY = newHeigh / (float) bitmap.getHeight();
        Matrix m = new Matrix();
        m.setScale(scaleX, scaleY, 0, 0);
        Canvas saveCanvas = new Canvas(scaleBitmap);
        saveCanvas.setMatrix(m);
        saveCanvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaleBitmap;
    }
}
