/*
 * Text view drawn over a pill-shaped vertical gradient. Each constructor sets fixed padding and
 * clears the background; every draw paints the rounded shape first and the text over it.
 */
package com.special.widgets.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.special.widgets.utils.DimensionUtils;

public final class RoundRectTextView extends AppCompatTextView {

    private Paint paint;
    private boolean initialized;
    private int radius;

    public RoundRectTextView(Context context) {
        super(context);

        initPadding();
    }

    public RoundRectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPadding();
    }

    public RoundRectTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        initPadding();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);

        super.onDraw(canvas);
    }

    private void initPadding() {
        int paddingX = DimensionUtils.dipToPx(getContext(), 8.0F);
        int paddingY = DimensionUtils.dipToPx(getContext(), 3.0F);
        setPadding(paddingX, paddingY, paddingX, paddingY);
        // A transparent colour replaces any default background, so only the drawn shape shows.
        setBackgroundColor(0);
    }

    private void initPaint() {
        if (!initialized) {
            initialized = true;

            // Computed on the first draw, when the height is known; height 40 gives radius 20,
            // making both ends semicircles. Later size changes keep these values.
            radius = getHeight() / 2;

            paint = new Paint();
            paint.setAntiAlias(true);

            // The gradient spans top to 2 × radius, the full height when it is even.
            LinearGradient gradient = new LinearGradient(0, 0, 0, radius * 2, 0xffec6536,
                    0xffe94618, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }
    }

    private void drawBackground(Canvas canvas) {
        initPaint();

        int width = this.getWidth();
        int height = this.getHeight();

        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, radius, radius, paint);
    }

}
