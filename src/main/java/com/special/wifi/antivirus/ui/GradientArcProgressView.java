/*
 * Draws a faint full circle and, over it, a circle stroked with a sweep gradient whose alpha rises
 * around the ring. The constructor schedules startAnimation 100 ms later; from then on each onDraw
 * draws the rotated ring and posts a task that adds 10 degrees to rotationAngle and invalidates,
 * so every frame schedules the next. The center and radius are taken from the width on the first
 * draw and then kept.
 */
package com.special.wifi.antivirus.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class GradientArcProgressView extends View {
    private SweepGradient sweepGradient;
    /**
     * White at alpha 0, 0x40, 0x80 and 0xFF; with null positions the four colors are spread evenly
     * around the sweep, so the ring fades from transparent to opaque.
     */
    private int[] gradientColors = new int[]{0x00FFFFFF, 0x40FFFFFF, 0x80FFFFFF, 0xFFFFFFFF};
    private Matrix matrix = new Matrix();
    private int rotationAngle = 0;
    private boolean animating = false;
	/**
	 * Set once from the width and used for both x and y, so the circle assumes a square view;
	 * later size changes keep the old values. Example: width 200 gives center 100.
	 */
	int center = 0;
	int radius = 0;
	// 定义普通圆圈和进度圆圈的画笔对象和相关属性：
	private Paint bgPaint = new Paint(); // 背景圆圈
    private Paint progressPaint = new Paint(); // 白色进度圆圈
	private float strokeWidth;
    private int bgColor = 0x33FFFFFF;
    private int progressColor = 0xFFFFFFFF;
    private int direction; // 进度条转动方向
    private int style; // 进度条样式
    public GradientArcProgressView(Context context) {
        this(context, null);
    }
    public GradientArcProgressView(Context context, AttributeSet ats) {
        this(context, ats, 0);
    }
    public GradientArcProgressView(Context context, AttributeSet ats, int defStyle) {
        super(context, ats, defStyle);

        // Unit 1 is COMPLEX_UNIT_DIP, so 2 dp becomes pixels, for example 6 px at density 3.
        strokeWidth = TypedValue.applyDimension(1, 2,
                context.getResources().getDisplayMetrics());

        style = 0;
        // Direction 1 turns the gradient clockwise as rotationAngle grows; direction 0 turns it
        // counter-clockwise.
        direction = 1;

        postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            };
        }, 100L);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (center == 0) {
            center = getWidth()/2;
        }
        if (radius == 0) {
            // Subtracting half the stroke keeps the stroke inside the view: center 100 and stroke
            // 6 give radius 97.
            radius = (int) (center - strokeWidth/2); // 圆半径
        }
		drawBackgroundArc(canvas, center, radius);
		if (animating) {
		    drawAnimatedArc(canvas, center, radius);
        } else {
            progressPaint.setStrokeWidth(strokeWidth);
            progressPaint.setColor(progressColor);
            progressPaint.setAntiAlias(true);
            progressPaint.setStyle(Paint.Style.STROKE);
            // Built once and reused; its center is fixed when it is created.
            if (sweepGradient == null) {
                sweepGradient = new SweepGradient(center, center, gradientColors, null);
            }
            // SweepGradient starts at the 3 o'clock position, so rotating by -90 degrees starts
            // the fade at 12 o'clock.
            matrix.setRotate(-90, center, center);
            sweepGradient.setLocalMatrix(matrix);
            progressPaint.setShader(sweepGradient);
            canvas.drawCircle(center, center, radius, progressPaint);
        }
	}
	
	/**
	 * 绘制背景圆弧
	 */
	private void drawBackgroundArc(Canvas canvas, int circleCenter, int circleRadius) {
		this.bgPaint.setColor(this.bgColor); // 设置圆圈的颜色
		this.bgPaint.setStyle(Paint.Style.STROKE); // 设置空心
		this.bgPaint.setStrokeWidth(this.strokeWidth); // 设置圆圈的宽度
		this.bgPaint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(circleCenter, circleCenter, circleRadius, this.bgPaint);
	}
	/**
	 * 绘制动态进度圆弧
	 */
	private void drawAnimatedArc(Canvas canvas, int circleCenter, int circleRadius) {
        drawProgressArc(canvas, circleCenter, circleRadius);
        // Posting after the draw makes the angle step and redraw happen on the next pass, keeping
        // the rotation going while the view is drawn.
        post(new Runnable() {
            @Override
            public void run() {
                rotationAngle += 10;
                postInvalidate();
            }
        });
	}
	
	/**
	 * 绘制进度圆弧
	 */
	private void drawProgressArc(Canvas canvas, int circleCenter, int circleRadius) {
        this.progressPaint.setStrokeWidth(this.strokeWidth);
        this.progressPaint.setColor(this.progressColor);
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        if (sweepGradient == null) {
            sweepGradient = new SweepGradient(circleCenter, circleCenter, gradientColors, null);
        }
        if (direction == 0) {
            // Java's % keeps the dividend's sign: with rotationAngle 100, direction 0 gives -190,
            // while direction 1 gives (100-90)%360 = 10 degrees.
            matrix.setRotate((-90 - rotationAngle) % 360, circleCenter, circleCenter);
        } else if (direction == 1) {
            matrix.setRotate((rotationAngle - 90) % 360, circleCenter, circleCenter);
        }
        sweepGradient.setLocalMatrix(matrix);
        progressPaint.setShader(sweepGradient);
		canvas.drawCircle(circleCenter, circleCenter, circleRadius, this.progressPaint);
	}
	public void startAnimation() {
	    // Once animating is set, the redraw loop keeps itself going, so a repeat call has nothing
	    // to add.
	    if (animating)
	        return;
        animating = true;
        postInvalidate();
    }
    public void setStyle(int style) {
        this.style = style;
    }
}
