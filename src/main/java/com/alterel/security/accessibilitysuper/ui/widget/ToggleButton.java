/*
 * Draws a pill-shaped switch: a track built from two half-circle caps and a joining rectangle,
 * plus a round thumb that slides from the left end toward the right. onSizeChanged derives the
 * thumb radius and its travel distance from the view size, setFraction maps a value from 0 to 1
 * onto the thumb offset and schedules a redraw, and onDraw blends each color pair with
 * ArgbEvaluator by that same fraction. init puts the switch back at fraction 0.
 */
package com.alterel.security.accessibilitysuper.ui.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

public class ToggleButton extends View {
    /**
     * Track height as a share of the view height; the thumb always uses the full height.
     */
    private static final float DEFAULT_SCALE = 0.75F;
    private float mRaidus;
    private float mFraction;
    private float mOffsetX;
    private float mHeight;
    private float mWidth;
    /**
     * Horizontal distance the thumb center moves between fraction 0 and 1.
     */
    private float mOffsetLength;
    /**
     * Each color array holds the color at fraction 0 in index 0 and the color at fraction 1 in
     * index 1.
     */
    private int[] mOvalColors = new int[]{0xff999999, 0xff9AE5C7};
    private int[] mCircleColors = new int[]{Color.WHITE, 0xff00B973};
    private int[] mBorderColors = new int[]{0xffD8D8D8, 0xff00B973};
    private float mScale = DEFAULT_SCALE;

    private Paint mCirclePaint;
    private Paint mOvalBgPaint;
    private RectF mOvalRect;
    private Paint mBorderPaint;
    private ArgbEvaluator mArgbEvaluator;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //dot
        mCirclePaint = new Paint();
        mCirclePaint.setColor(mCircleColors[0]);
        mCirclePaint.setAntiAlias(true);
        //oval
        mOvalBgPaint = new Paint();
        mOvalBgPaint.setColor(mOvalColors[0]);
        mOvalBgPaint.setAntiAlias(true);
        mOvalRect = new RectF();
        //绘制边框
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(1);
        mBorderPaint.setColor(mBorderColors[0]);
        mArgbEvaluator = new ArgbEvaluator();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With w = 100 and h = 40: radius 20 and travel 60, so the thumb center moves from x = 20
        // to x = 80 and touches both ends.
        mRaidus = h / 2f;
        mWidth = w;
        mHeight = h;
        mOffsetLength = w - h;// diameter: height
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        //绘制左右两个圆和中间矩形 ,顺便绘制扇形
        mOvalBgPaint.setColor((int) mArgbEvaluator.evaluate(mFraction, mOvalColors[0], mOvalColors[1]));
        float height = 1.0f * mHeight;
        // With h = 40 and scale 0.75: diff is 5, the track spans y 5 to 35, and each cap's
        // bounding box is 30 wide.
        float diff = (1 - mScale) * height / 2;
        float width = mHeight * mScale;
        mOvalRect.top = 0 + diff;
        mOvalRect.bottom = height - diff;
        mOvalRect.left = 0;
        mOvalRect.right = width;
        // Starting at 90 degrees and sweeping 180 fills the left half of the box 0 to 30, giving
        // the rounded left end.
        canvas.drawArc(mOvalRect, 90, 180, true, mOvalBgPaint);
        mOvalRect.top = 0 + diff;
        mOvalRect.bottom = height - diff;
        // The right cap's box runs from 69 to 100 for w = 100, and sweeping from -90 fills its
        // right half.
        mOvalRect.left = mWidth - width - 1;
        mOvalRect.right = mWidth;
        canvas.drawArc(mOvalRect, -90, 180, true, mOvalBgPaint);
        mOvalRect.top = 0 + diff;
        mOvalRect.bottom = height - diff;
        // The rectangle spans 14.5 to 84.5, starting and ending near the cap centers, so it
        // overlaps both caps and leaves no gap.
        mOvalRect.left = (width - 1) / 2;
        mOvalRect.right = mWidth - (width + 1) / 2;
        canvas.drawRect(mOvalRect, mOvalBgPaint);

        // 绘制圆
        mCirclePaint.setColor((int) mArgbEvaluator.evaluate(mFraction, mCircleColors[0], mCircleColors[1]));
        // The thumb is drawn at full height, so it extends above and below the narrower track.
        canvas.drawCircle(mRaidus + mOffsetX, mRaidus, mRaidus, mCirclePaint);
        mBorderPaint.setColor((int) mArgbEvaluator.evaluate(mFraction, mBorderColors[0], mBorderColors[1]));
        // A 1-pixel stroke outlines the same circle just drawn, in the blended border color.
        canvas.drawCircle(mRaidus + mOffsetX, mRaidus, mRaidus, mBorderPaint);

        canvas.restore();
    }

    /**
     * E.g. fraction 0.5 with travel 60 gives offset 30 and a thumb center at x = 50; the redraw is
     * posted for the next animation frame.
     */
    public void setFraction(float fraction) {
        mFraction = fraction;
        mOffsetX = mOffsetLength * fraction;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * New arrays take effect on the next draw and must hold at least two colors.
     */
    public void setOvalColors(int[] colors) {
        mOvalColors = colors;
    }

    public void setCirclePaint(int[] colors) {
        mCircleColors = colors;
    }

    /**
     * onDraw recomputes every paint color from mFraction, so resetting the fraction and offset is
     * what moves the thumb back to the start.
     */
    public void init() {
        mFraction = 0;
        mOffsetX = 0;
        mCirclePaint.setColor(mCircleColors[0]);
        mOvalBgPaint.setColor(mOvalColors[0]);
        invalidate();
    }

}
