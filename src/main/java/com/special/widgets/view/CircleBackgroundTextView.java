/*
 * Draws a text view in one of three ways, chosen in onDraw by the flip and rotation flags. In the
 * plain mode it draws the normal text and then a bitmap drawable centered on top, sized by an
 * optional scale animation value. In flip mode while rotating, it draws a front or back bitmap
 * turned about the Y axis by a Camera, and the angle comes from the view's attached animation. In
 * flip mode when not rotating, it draws a filled disc, an outline ring, a progress arc swept from
 * the text read as a percent, and that percent as text.
 */
package com.special.widgets.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.appcompat.widget.AppCompatTextView;

import com.special.utils.ScreenUtils;
import com.special.widgets.animation.ViewValueAnimation;
import com.special.widgets.view2.ClickEffectHelper;

public class CircleBackgroundTextView extends AppCompatTextView {

    private static final String TAG = "CircleBackgroundTextView";

    private String text = "";
    private int drawableWidth;
    private int drawableHeight;
    private ViewValueAnimation scale;
    private Drawable animDrawable;
    private boolean flipMode;
    private Context context;
    private boolean rotating;
    private Paint outlinePaint;
    private Paint fillPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private int centerX;
    private int centerY;
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    private Paint bitmapPaint;
    private boolean flipPending = false;
    private float fallbackValue = 0f;
    private PaintFlagsDrawFilter drawFilter = null;
    private Rect textBounds = new Rect();
    private boolean highlighted;
    private RectF arcRect = new RectF();
    private int outerRadius = 18;
    private int innerRadius = 14;
    /**
     * Android measures arc angles clockwise from three o'clock, so -90 starts the progress arc at
     * twelve o'clock.
     */
    private final int startAngle = -90;
    private float sweepAngle = -90;

    public CircleBackgroundTextView(Context context) {
        super(context);
        this.getPaint().setAntiAlias(true);
        this.context = context;
    }

    public CircleBackgroundTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.getPaint().setAntiAlias(true);
        this.context = context;
    }

    public CircleBackgroundTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.getPaint().setAntiAlias(true);
        this.context = context;
    }

    /**
     * A resource id of 0 clears the drawable. Any other id loads it and caches its intrinsic size,
     * which onDraw uses to center it.
     */
    public void setAnimDrawable(int resId) {
        if (resId == 0) {
            this.animDrawable = null;
            invalidate();
        } else {
            this.animDrawable = getResources().getDrawable(resId);
            drawableWidth = animDrawable.getIntrinsicWidth();
            drawableHeight = animDrawable.getIntrinsicHeight();
            invalidate();
        }
    }

    public void setIsRotationg(boolean rotating) {
        this.rotating = rotating;
    }

    //draw text
    private void drawProgressText(Canvas canvas) {
        // The bounds are measured at the paint's current size. The method then shrinks the paint
        // to 7sp for the "%" sign and restores 13sp, so each call measures at 13sp. The top bound
        // is negative, so subtracting half of it moves the baseline down by half the text's
        // height.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text,
                centerX - textBounds.left/2 - ScreenUtils.dipToPx(context, 2), //offset
                centerY - textBounds.top/2, textPaint);
        textPaint.setTextSize(ScreenUtils.spToPx(context, 7));
        canvas.drawText("%",
                centerX + (textBounds.right - textBounds.left)/2 + ScreenUtils.dipToPx(context, 1),
                centerY + ScreenUtils.dipToPx(context, 1),
                textPaint);

        textPaint.setTextSize(ScreenUtils.spToPx(context, 13));
    }

    /**
     * draw bg rings
     *
     * @param canvas Canvas
     */
    private void drawRings(Canvas canvas) {
        // draw bg, fill circle
        int fillRadius = ScreenUtils.dipToPx(context, outerRadius);
        // The filled disc uses the outer radius, and useCenter true with a 360 degree sweep fills
        // it completely.
        arcRect.set(centerX - fillRadius, centerY - fillRadius, centerX + fillRadius, centerY + fillRadius);
        canvas.drawArc(arcRect, 0, 360, true, fillPaint);

        // draw bg, stroke circle
        int bgRadius = ScreenUtils.dipToPx(context, innerRadius);
        // This leaves arcRect on the inner ring's bounds, and onDraw reuses it so that the
        // progress arc lies on the inner ring.
        arcRect.set(centerX - bgRadius, centerY - bgRadius, centerX + bgRadius, centerY + bgRadius);
        canvas.drawArc(arcRect, 0, 360, false, outlinePaint);
    }

    /**
     * 当前翻转角度，无对应动画时取默认值
     */
    private float getValue() {
        // Only a ClickEffectHelper animation supplies an angle, taken from its getRadius(). With
        // no such animation the fallback of 0 is used.
        Animation animation = getAnimation();
        if (animation instanceof ClickEffectHelper) {
            return ((ClickEffectHelper) animation).getRadius();
        }
        return fallbackValue;
    }

    final Camera camera = new Camera();
    Transformation transformation = new Transformation();

    /**
     * create a matrix x or y / 沿x,y轴旋转
     */
    private void applyRotation(Matrix matrix, float centerX, float centerY, float degreeX, float degreeY) {

        // The Camera is a shared field, so save and restore keep the rotations of one call from
        // carrying into the next.
        camera.save();

        if (degreeX != 0) {
            camera.rotateX(degreeX);
        }

        if (degreeY != 0) {
            camera.rotateY(degreeY);
        }

        camera.getMatrix(matrix);
        camera.restore();
        // Shifting by minus the center before the rotation and back after it makes the view's
        // center the pivot, instead of the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (flipMode) {
            if (rotating) {

                canvas.setDrawFilter(drawFilter);

                float aniValue = getValue();
                // A negative angle returns before anything is drawn, so the view stays blank for
                // that frame.
                if (aniValue < 0) {//不做变换
                    return;
                }

                Matrix matrix = transformation.getMatrix();

                // From 0 to 90 degrees the front turns away until it is edge-on at 90. Exactly 90
                // still draws only the front.
                if (aniValue <= 90 && frontBitmap != null) {
                    //计算正面matrix
                    applyRotation(matrix, centerX,
                            centerY, 0, -aniValue);

                    canvas.save();
                    canvas.concat(matrix);
                    canvas.drawBitmap(frontBitmap, 0, 0, bitmapPaint);
                    canvas.restore();
                }

                // Above 90 the back is drawn at 180 minus the angle, so it turns toward the
                // viewer. An angle of 120 shows the back at 60 degrees, and 180 shows it flat.
                if (90 < aniValue && backBitmap != null) {
                    //计算反面matrix
                    applyRotation(matrix, centerX,
                            centerY, 0, 180 - aniValue);

                    canvas.save();
                    canvas.concat(matrix);
                    canvas.drawBitmap(backBitmap, 0, 0, bitmapPaint);
                    canvas.restore();
                }
            } else {
                // With a background set, nothing is drawn in this mode, not even the text.
                if (this.getBackground() != null) {
                    return;
                }

                drawRings(canvas);

                // The text must parse as an integer, otherwise parseInt throws. Integer math
                // truncates: "75" gives 270 degrees, and "33" gives 11880 / 100 = 118.
                sweepAngle = Integer.parseInt(text) * 360 / 100;

                if (highlighted) {
                    progressPaint.setColor(Color.parseColor("#FF5500"));
                } else {
                    progressPaint.setColor(Color.parseColor("#82E33D"));
                }
                canvas.drawArc(arcRect, startAngle, sweepAngle, false, progressPaint);

                //draw text
                drawProgressText(canvas);
            }
        } else {
            super.onDraw(canvas);
            // animDrawable is cast to BitmapDrawable here, so other drawable types throw
            // ClassCastException.
            if ((animDrawable != null)
                    && ((android.graphics.drawable.BitmapDrawable) animDrawable)
                    .getBitmap() != null) {
                float scaleX = 1;
                if (scale != null) {
                    scaleX = scale.getCurrentValue();
                }

                // The scaled drawable is centered in the view. For a 200x100 view, a 40x40
                // drawable and scale 1.5, the rect is left 70, top 20, right 130, bottom 80.
                int left = (int) (getWidth() / 2 - ((drawableWidth * scaleX) / 2));
                int top = (int) (getHeight() / 2 - ((drawableHeight * scaleX) / 2));
                int right = (int) (getWidth() / 2 + ((drawableWidth * scaleX) / 2));
                int bottom = (int) (getHeight() / 2 + ((drawableHeight * scaleX) / 2));
                Rect rect = new Rect(left, top, right, bottom);
                canvas.drawBitmap(((android.graphics.drawable.BitmapDrawable) animDrawable).getBitmap(), null, rect, this.getPaint());
            }
        }
    }
}
