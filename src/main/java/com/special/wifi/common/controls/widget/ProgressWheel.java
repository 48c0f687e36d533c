/*
 * Animates a spinner by redrawing itself: each onDraw paints a 90-degree arc at the current angle,
 * advances the angle and asks for another frame, so the arc turns for as long as the view keeps
 * being drawn.
 */
package com.special.wifi.common.controls.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * An indeterminate spinner: a quarter arc that turns while the view is shown. startAngle is the
 * arc's first position in degrees.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int angle;

    public ProgressWheel(Context context, int startAngle) {
        super(context);
        this.angle = startAngle;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Insetting by the full stroke width keeps the stroke, which is centred on the oval's
        // edge, inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 90, false, paint);
        // The modulo wraps the angle: 356 becomes (356 + 8) % 360 = 4.
        angle = (angle + 8) % 360;
        postInvalidateOnAnimation();
    }
}
