/*
 * Shows an image cropped to a circle by painting a circle whose fill is a BitmapShader of the
 * image, with an optional stroked border at low alpha. Each image setter turns its input into a
 * bitmap and calls updateShader, which rebuilds the shader, border paint, diameter and shader
 * matrix; size and border-width changes rerun it too. Calls made before construction has finished
 * are only recorded, then replayed at the end of the constructor. The scale type is fixed to
 * CENTER_CROP.
 */
package com.special.widgets.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.special.utils.ScreenUtils;
import com.special.widgets.R;

public class CircleImageView extends AppCompatImageView {
    private static final ImageView.ScaleType DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;
    private static final android.graphics.Bitmap.Config BITMAP_CONFIG = android.graphics.Bitmap.Config.ARGB_8888;
    private final int outerPadding = ScreenUtils.dipToPx(getContext(), 3);
    private final int innerPadding = ScreenUtils.dipToPx(getContext(), 2);
    private final RectF imageRect = new RectF();
    private final RectF shaderRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    // 边框画笔
    private final Paint borderPaint = new Paint();
    private Bitmap image;
    private BitmapShader shader;
    private int borderColor = -1;
    // 边框宽度
    private int borderWidth = 0;
    // 绘制直径
    private int diameter = 0;
    // 是否初始化完毕
    private boolean isReady;
    // 初始化完毕前请求过更新，构造结束时再执行
    private boolean pendingSetup;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CircleImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Calls the superclass directly, so the override that rejects other types is not involved.
        super.setScaleType(DEFAULT_SCALE_TYPE);

        TypedArray a = context.obtainStyledAttributes(attributeSet,
                R.styleable.CircleImageView, defStyle, 0);
        // 获得配置参数里面的 CircleImageViewBorderWidth
        borderWidth =
                a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        // 获得配置参数里面的 CircleImageViewBorderColor
        borderColor = a.getColor(R.styleable.CircleImageView_border_color, -1);
        a.recycle();
        // View is ready
        isReady = true;

        // The superclass constructor can call setImageDrawable, for example for an image set in a
        // layout, before isReady is true. updateShader only records pendingSetup in that case.
        // Neither field has an initializer, so the recorded bitmap and flag survive until this
        // point.
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    public void setScaleType(ScaleType scaleType) {
        // Passing CENTER_CROP does nothing, and any other type throws.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(
                    String.format("ScaleType %s not supported.", scaleType));
        }
    }

    // 尺寸改变的时候回调
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    // 设置Border的宽带
    public void setBorderWidth(int borderWidth) {
        // An unchanged width returns early and skips the rebuild.
        if (borderWidth == this.borderWidth) return;
        this.borderWidth = borderWidth;
        updateShader();
    }

    // 设置图片后重新生成shader
    public void setImageBitmap(Bitmap image) {
        super.setImageBitmap(image);
        this.image = image;
        updateShader();
    }

    // 设置图片后重新生成shader
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        image = toBitmap(drawable);
        updateShader();
    }

    // 设置图片后重新生成shader
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        image = toBitmap(getDrawable());
        updateShader();
    }

    // 这里的Drawable可以是bitmap，可以是color，地方都需要转化成Bitmap来显示
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                // A color becomes a 1x1 bitmap, and the CLAMP shader spreads that single pixel
                // over the whole circle.
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                // Other drawables are drawn at half their intrinsic size, with at least 1 pixel
                // per side. A 100x60 drawable gives 50x30, and an intrinsic size of -1 gives 1x1.
                bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth() / 2),
                        Math.max(1, drawable.getIntrinsicHeight() / 2), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // Bitmap too large
            return null;
        }
    }

    // 生成bitmap的shader用来绘制
    private void updateShader() {
        // 如果没初始化完毕，跳过，并且标记一下，构造结束时再执行
        if (!isReady) {
            pendingSetup = true;
            return;
        }

        // bitmap没有设置或者已经被释放
        if (image == null || image.isRecycled()) {
            return;
        }

        // Shader for imagePaint, 填充里面的图片.
        shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        // Boarder效果的画笔
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        // Setting the alpha after the color overrides the color's own alpha with 60 out of 255.
        borderPaint.setAlpha(60);
        borderPaint.setStrokeWidth(borderWidth);

        int bitmapHeight = image.getHeight();
        int bitmapWidth = image.getWidth();

        // The base is 54dp, or 49dp with a border, then doubled and capped by the view's smaller
        // side. At density 2 in a 200x200 view, 108 doubles to 216 and is capped to 200. With
        // paddings of 6 and 4 and no border, shaderSize is 190.
        if (borderWidth == 0) {
            diameter = ScreenUtils.dipToPx(getContext(), 54);
        } else
        {
            diameter = ScreenUtils.dipToPx(getContext(), 49);
        }

        diameter = Math.min(Math.min(this.getMeasuredWidth(), this.getHeight()), diameter * 2);

        final int shaderSize = diameter - (innerPadding + outerPadding + borderWidth);

        // Image的bitmap被映射到shaderRect里面，控制显示大小位置
        shaderRect.set(0f, 0f, shaderSize, shaderSize);
        imageRect.set(0f, 0f, bitmapWidth, bitmapHeight);

        // 更新matrix
        updateMatrix();
        invalidate();
    }

    // 重新计算Matrix，用来控制图片显示的缩放
    private void updateMatrix() {
        // FILL stretches the whole bitmap into the square without keeping its aspect ratio.
        shaderMatrix.setRectToRect(imageRect, shaderRect, Matrix.ScaleToFit.FILL);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Centers the shader square: a width of 200 and a square of 190 give dx = 100 - 95 = 5.
        float dx = width / 2 - shaderRect.width() / 2f;
        float dy = height / 2 - shaderRect.height() / 2f;
        shaderMatrix.postTranslate(dx, dy);
        shader.setLocalMatrix(shaderMatrix);
    }

    // 绘制，绘制圆形
    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable, nothing is drawn and super.onDraw is not called.
        if (getDrawable() == null) {
            return;
        }

        // The radius is half the shader square, so the circle fits inside the translated, centered
        // image.
        canvas.drawCircle(getMeasuredWidth() / 2 , getMeasuredHeight() / 2, shaderRect.height() / 2f, imagePaint);
        if (borderWidth != 0) {
            // 绘制边框
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, diameter / 2 - borderWidth, borderPaint);
        }
    }
}
