/*
 * Crops an image to fill the view without distortion when the scale type is MATRIX, by building
 * the image matrix itself on every frame change. It scales the drawable so that it covers the view
 * on both axes and then shifts it so that the overflow on the long axis is cut from one side or
 * split between both sides. The crop type comes from a styled attribute at inflation, or from
 * setCropType at runtime.
 */
package com.special.widgets.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.special.widgets.R;

public class AutoCropImageView extends AppCompatImageView {

    // 1: align to right/bottom, 2: center, other: align to left/top
    private int cropType = 2;

    public AutoCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    public AutoCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageCropStyle);
        // When the attribute is absent, the default of 2 centers the crop.
        cropType = typedArray.getInt(R.styleable.ImageCropStyle_cropType, 2);
        typedArray.recycle();
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
        // The matrix is only rebuilt inside setFrame, so a layout pass is needed before a new crop
        // type shows.
        requestLayout();
        invalidate();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Other scale types are left to ImageView's own positioning, and the stored crop type has
        // no effect on them.
        if (getScaleType() == ImageView.ScaleType.MATRIX) {
            int width = r - l;
            int height = b - t;
            updateImageMatrix(width, height);
        }
        return super.setFrame(l, t, r, b);
    }

    private void updateImageMatrix(int width, int height) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float scale;
        float dx = 0;
        float dy = 0;
        float viewRatio = width / (float) height;
        int drawW = drawable.getIntrinsicWidth();
        int drawH = drawable.getIntrinsicHeight();
        float drawR = drawW / (float) drawH;
        // The scale covers the view: a wider drawable is fitted to the height and overflows in
        // width, otherwise it is fitted to the width. For example, a 100x100 view with a 200x100
        // drawable gives drawR 2 > 1, scale 1 and a drawn width of 200.
        if (drawR > viewRatio) {
            scale = height / (float) drawH;
        } else {
            scale = width / (float) drawW;
        }
        // The offset is the negative overflow on the long axis. In the 200-wide example, type 1
        // gives dx = -100, so the right edge lines up. Type 2 gives dx = -50, which centers it.
        // Any other type leaves 0, which keeps the left or top edge.
        if (cropType == 1) {
            if (drawR > viewRatio) {
                dx = width - (drawW * scale);
            }
            if (!(drawR > viewRatio)) {
                dy = height - (drawH * scale);
            }
        } else if (cropType == 2) {
            if (drawR > viewRatio) {
                dx = (width - drawW * scale) / 2.0f;
            }
            if (!(drawR > viewRatio)) {
                dy = (height - drawH * scale) / 2.0f;
            }
        }
        Matrix matrix = getImageMatrix();
        // setScale replaces whatever the reused matrix held, so offsets from earlier frames do not
        // pile up.
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

}
