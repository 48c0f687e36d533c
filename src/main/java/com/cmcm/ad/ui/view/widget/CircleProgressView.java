/*
 * A round skip button for a splash ad: a filled circle, a white ring arc that shrinks as progress
 * rises, and skip text centered on top. onMeasure records the size and the ring's rectangle, which
 * onDraw depends on. setProgress updates progress and requests a redraw.
 */
package com.cmcm.ad.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.ad.R;

public class CircleProgressView extends View {

    private int width;
    private int height;
    private Paint fillPaint;
    private Paint ringPaint;
    private Paint textPaint;
    private RectF rect;
    /**
     * The ring's stroke width in px.
     */
    private int strokeWidth = 2;
    private String skipText = null;
    private float progress;

    public CircleProgressView(Context context) {
        this(context,null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 背景，圆环，文字
     */
    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(getResources().getColor(R.color.adsdk_splash_ad_progress_tips_bg));

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(getResources().getColor(R.color.adsdk_white));

        skipText = getResources().getString(R.string.adsdk_splash_guide_skip);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.adsdk_white));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawProgressArc(canvas);
        drawSkipText(canvas);
    }

    private void drawBackground(Canvas canvas) {
        // 背景
        canvas.drawCircle(width / 2, height / 2, width / 2, fillPaint);
    }

    private void drawProgressArc(Canvas canvas) {
        // The sweep starts at 0 degrees (three o'clock) and runs clockwise for 360*(1 - progress):
        // progress 0.25 gives 270 degrees, and progress 1 gives no arc.
        canvas.drawArc(rect, 0, 360 * (1 - progress), false, ringPaint);
    }

    private void drawSkipText(Canvas canvas) {
        // The text size is a third of the width, for example 30 px on a 90 px view.
        textPaint.setTextSize(width / 3);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // top is negative and bottom positive, so the glyphs' vertical middle lands at width/2.
        // This centers the text when the view is square.
        int baseline = (width - fontMetrics.bottom - fontMetrics.top) / 2;
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getResources().getString(R.string.adsdk_splash_guide_skip), width / 2, baseline, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Insetting by half the stroke width, 1 px here, keeps the ring's stroke inside the view
        // bounds.
        rect = new RectF(strokeWidth / 2, strokeWidth / 2, width - strokeWidth / 2, height - strokeWidth / 2);
    }

    /**
     * 设置进度，0-100
     */
    public void setProgress(int remainTime) {
        // The 0-100 value is scaled to 0-1, so 40 becomes 0.4 and leaves a 216-degree arc.
        // postInvalidate allows the call from off the UI thread.
        progress = (float) (remainTime * 1.0 / 100);
        postInvalidate();
    }

}
