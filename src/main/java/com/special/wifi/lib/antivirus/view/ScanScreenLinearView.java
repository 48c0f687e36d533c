/*
 * A LinearLayout that paints overlayPaint across its whole canvas before its normal drawing
 * whenever that paint is set, and that can work out a centre point from the display size.
 */
package com.special.wifi.lib.antivirus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class ScanScreenLinearView extends LinearLayout {

    private float centerX;
    private float centerY;
    private int maxSide = 0;
    private int minSide = 0;

    private Paint overlayPaint = null;
    private Context context;

    public ScanScreenLinearView(Context context) {
        super(context);
        this.context = context;
    }

    public ScanScreenLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Works from the portrait sides whatever the orientation: a 1920x1080 or a 1080x1920 display
     * gives minSide 1080 and maxSide 1920, so with zero offsets the centre is (540, 960). The
     * halving is integer division done before the float cast.
     */
    public void computeCenter(float offsetX, float offsetY) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        int displayHeight = displaymetrics.heightPixels;
        int displayWidth = displaymetrics.widthPixels;
        if (displayWidth < displayHeight) {
            maxSide = displayHeight;
            minSide = displayWidth;
        } else {
            maxSide = displayWidth;
            minSide = displayHeight;
        }

        centerX = (float) (minSide / 2) - offsetX;
        centerY = (float) (maxSide / 2) - offsetY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (overlayPaint != null) {
            canvas.drawPaint(overlayPaint);
        }
        super.onDraw(canvas);
    }
}
