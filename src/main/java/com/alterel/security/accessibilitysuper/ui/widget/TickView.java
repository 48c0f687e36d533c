/*
 * Draws a square outline and a three-point tick path, stroking only the first progress fraction of
 * the path's length, so stepping progress from 0 to 1 draws the tick in. setProgress clamps the
 * value and redraws, and onDraw rebuilds the path from the view's current size each time.
 */
package com.alterel.security.accessibilitysuper.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * A check box whose tick is drawn in as the progress goes from 0 to 1 (the guide's "tick it").
 */
public class TickView extends View {
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private final Path drawn = new Path();
    private float progress;

    public TickView(Context context) {
        this(context, null);
    }

    public TickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * density);
        boxPaint.setColor(0xff999999);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(3 * density);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setColor(0xff00B973);
    }

    public void setProgress(float progress) {
        // Clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Insetting by the full stroke width keeps the centred stroke inside the view's bounds.
        float inset = boxPaint.getStrokeWidth();
        // The box turns green as soon as any part of the tick is drawn.
        boxPaint.setColor(progress > 0 ? 0xff00B973 : 0xff999999);
        canvas.drawRect(inset, inset, w - inset, h - inset, boxPaint);
        tick.reset();
        tick.moveTo(w * 0.22f, h * 0.52f);
        tick.lineTo(w * 0.42f, h * 0.72f);
        tick.lineTo(w * 0.78f, h * 0.3f);
        PathMeasure measure = new PathMeasure(tick, false);
        drawn.reset();
        // Copies the first length × progress of the path into drawn. At progress 0.5 that is half
        // the total length, which may end partway along either stroke.
        measure.getSegment(0, measure.getLength() * progress, drawn, true);
        canvas.drawPath(drawn, tickPaint);
    }
}
