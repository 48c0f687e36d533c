/*
 * Builds a fixed decorative wall of five tilted picture views, each with a flat colour strip lying
 * across its top edge. The constructors add the children in one order, five PhotoWallImageView
 * instances and then one strip per image, and onLayout depends on that order: child k is an image
 * and child k plus half the count is its strip. Height is half the width unless the parent fixes
 * it. All positions come from the measured width alone: three images in a first row and two in a
 * second row, which is shifted right by half a slot and partly overlaps the row above.
 */
package com.special.picturerecovery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PhotoWallLayout extends FrameLayout {
    private boolean viewsAdded = false;
    public PhotoWallLayout(@NonNull Context context) {
        super(context);
        addChildViews();
    }

    public PhotoWallLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addChildViews();
    }

    public PhotoWallLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addChildViews();
    }

    /**
     * onLayout relies on this child order: indices 0 to 4 are images, and the loop adds one strip
     * per child present at that point, so indices 5 to 9 are the strips in the same order.
     */
    private void addChildViews() {
            addView(getImageView());
            addView(getImageView());
            addView(getImageView());
            addView(getImageView());
            addView(getImageView());

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                addView(getYelloView());
            }
    }


    private View getYelloView() {
        View view = new View(getContext());
        view.setBackgroundColor(0xD9EED492);
        return view;
    }

    private ImageView getImageView() {
        return new PhotoWallImageView(getContext());
    }

    /**
     * Converts density-independent pixels to pixels for this display, dropping any fraction.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, MeasureSpec.getSize(heightMeasureSpec));
        } else {
            setMeasuredDimension(widthSize, widthSize / 2);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d("PhotoWallLayout", "" + changed);
        // Everything scales from the width: at 800 px, ImageSize is 200, widthPadding 50,
        // heightPadding 33 and linespace 132 (200 / 3 is 66 before doubling).
        int ImageSize = getMeasuredWidth() / 4;
        int widthPadding = ImageSize / 4;
        int heightPadding = ImageSize / 6;
        int L = widthPadding;
        int T = heightPadding;
        int R = 0;
        int B = 0;
        // The row pitch is smaller than ImageSize, so the second row overlaps roughly the lower
        // third of the first.
        int linespace = ImageSize / 3 * 2;
        int r = 4;
        // With ten children this is 5, which pairs image k with strip rowspan + k.
        int rowspan = (int) (getChildCount() * 0.5f);
        // Each case builds on the L, T, R, B and r values left by earlier iterations, so the order
        // k = 0 to 4 must be kept.
        for (int k = 0; k < rowspan; k++) {
            View image = getChildAt(k);
            if (k == 0) {
                L = widthPadding;
                T = heightPadding;
                R = L + ImageSize;
                B = T + ImageSize;
                // At a width of 800 this image spans (50,33) to (250,233).
                image.layout(L, T, R, B);
                int rImageW = dpToPx(30);
                int rImageH = dpToPx(15);
                View rImage = getChildAt(rowspan + k);
                // The strip is centred on the image horizontally and straddles its top edge, with
                // half its height above T.
                int rL = L + ImageSize / 2 - rImageW / 2;
                int rT = T - rImageH / 2;
                int rR = rL + rImageW;
                int rB = rT + rImageH;
                rImage.layout(rL, rT, rR, rB);
                image.setRotation(r);
                // The pivot is set well below the strip, roughly level with the image's centre, so
                // the strip turns with the image instead of about its own middle.
                rImage.setPivotY(ImageSize / 2 + rImageW / 2);
                rImage.setRotation(r);
            } else if (k == 1) {
                // This is the same row, so T and B carry over from k = 0; at a width of 800 the
                // image spans (300,33) to (500,233).
                L = R + widthPadding;
                R = L + ImageSize;
                image.layout(L, T, R, B);
                r = -1;
                int rImageW = dpToPx(20);
                int rImageH = dpToPx(14);
                View rImage = getChildAt(rowspan + k);
                int rL = L + ImageSize / 2 - rImageW / 2;
                int rT = T - rImageH / 2;
                int rR = rL + rImageW;
                int rB = rT + rImageH;
                rImage.layout(rL, rT, rR, rB);
                image.setRotation(r);
                rImage.setPivotY(ImageSize / 2 + rImageW / 2);
                rImage.setRotation(r);
            } else if (k == 2) {
                // At a width of 800 the image spans (550,33) to (750,233).
                L = widthPadding + R;
                R = L + ImageSize;
                B = T + ImageSize;
                image.layout(L, T, R, B);
                r = 6;
                int rImageW = dpToPx(26);
                int rImageH = dpToPx(14);
                View rImage = getChildAt(rowspan + k);
                int rL = L + ImageSize / 2 - rImageW / 2;
                int rT = T - rImageH / 2;
                int rR = rL + rImageW;
                int rB = rT + rImageH;
                rImage.layout(rL, rT, rR, rB);
                image.setRotation(r);
                rImage.setPivotY(ImageSize / 2 + rImageW / 2);
                rImage.setRotation(r);
                // second row starts shifted by half an image and lies below the first row
                L = widthPadding + (ImageSize + widthPadding) / 2;
                // At a width of 800 the second row starts at L = 50 + 250 / 2 = 175 and T = 33 +
                // 132 = 165.
                T = T + linespace;
            } else if (k == 3) {
                // L and T were preset at the end of the k = 2 case; at a width of 800 this image
                // spans (175,165) to (375,365).
                R = L + ImageSize;
                B = T + ImageSize;
                image.layout(L, T, R, B);
                r = 6;
                int rImageW = dpToPx(28);
                int rImageH = dpToPx(14);
                View rImage = getChildAt(rowspan + k);
                int rL = L + ImageSize / 2 - rImageW / 2 - dpToPx(3);
                int rT = T - rImageH / 2;
                int rR = rL + rImageW;
                int rB = rT + rImageH;
                rImage.layout(rL, rT, rR, rB);
                rImage.setPivotY(ImageSize / 2 + rImageW / 2);
                rImage.setRotation(r);
                image.setRotation(r);
            } else if (k == 4) {
                // This is the next slot in the second row, (425,165) to (625,365) at a width of
                // 800; r is not reassigned, so this image and its strip keep the tilt of 6 set for
                // k = 3.
                L = R + widthPadding;
                R = L + ImageSize;
                image.layout(L, T, R, B);
                int rImageW = dpToPx(32);
                int rImageH = dpToPx(14);
                View rImage = getChildAt(rowspan + k);
                int rL = L + ImageSize / 2 - rImageW / 2 - dpToPx(4);
                int rT = T - rImageH / 2;
                int rR = rL + rImageW;
                int rB = rT + rImageH;
                rImage.layout(rL, rT, rR, rB);
                image.setRotation(r);
                rImage.setPivotY(ImageSize / 2 + rImageW / 2);
                rImage.setRotation(r);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }
}
