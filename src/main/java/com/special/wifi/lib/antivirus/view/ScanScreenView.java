/*
 * A RelativeLayout that fills its canvas with a radial gradient before its normal drawing, with
 * the gradient centred on a point worked out from the display size. computeCenter must run before
 * applyGradient, because applyGradient reads the centre and maxSide that computeCenter stores.
 */
package com.special.wifi.lib.antivirus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ScanScreenView extends RelativeLayout {

    private float centerX, centerY;
    private int maxSide = 0;
    private int minSide = 0;

    private Paint overlayPaint = null;
    private Context context;

    public ScanScreenView(Context context) {
        super(context);
        this.context = context;
    }

    public ScanScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ScanScreenView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Uses the shorter display side for x and the longer side for y in either orientation; e.g.
     * 1080x1920 with offsets (0, 100) gives a centre of (540, 860).
     */
    public void computeCenter(float offsetX, float offsetY){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        int displayHeight = displaymetrics.heightPixels;
        int displayWidth = displaymetrics.widthPixels;
        if (displayWidth < displayHeight){
            maxSide = displayHeight;
            minSide = displayWidth;
        } else {
            maxSide = displayWidth;
            minSide = displayHeight;
        }

        centerX = (float) (minSide / 2) - offsetX;
        centerY = (float) (maxSide / 2) - offsetY;
    }

    public void applyGradient(int centerColor, int edgeColor){
        // The radius is half the longer display side, e.g. 960 for 1920. Before computeCenter runs
        // it is 0, and RadialGradient rejects that with an IllegalArgumentException.
        RadialGradient radialGradient = new RadialGradient(centerX, centerY, (maxSide / 2), centerColor, edgeColor, Shader.TileMode.CLAMP);
        this.overlayPaint = new Paint();
        overlayPaint.setDither(true);
        overlayPaint.setShader(radialGradient);
        // Each call replaces the paint with a new one, and invalidate makes onDraw paint it.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (overlayPaint != null) {
            canvas.drawPaint(overlayPaint);
        }
        super.onDraw(canvas);
    }
}
