/*
 * A RelativeLayout that, when adaption is on, keeps a fixed width-to-height ratio by rewriting one
 * measure spec before normal measuring. An exact width drives the height; otherwise an exact
 * height drives the width.
 */
package com.cmcm.ad.ui.bitmapcache;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 可以根据图片自适应的  相对布局
 */

public class AdaptionRelativeLayout extends RelativeLayout {

    /**
     * When false, onMeasure defers entirely to RelativeLayout.
     */
    Boolean isAdaption = false;//是否固定长宽比

    /**
     * Width divided by height. The default 1.91 makes a 191 px wide area 100 px high.
     */
    private float aspectRatio = 1.91f;

    public AdaptionRelativeLayout(Context context) {
        super(context);

    }

    public AdaptionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public AdaptionRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (!isAdaption) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }


        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Padding is subtracted first, so the ratio is applied to the content area inside the
        // padding.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // Rounds to the nearest pixel. For example, width 382 at ratio 1.91 gives 200, plus 0.5,
        // truncated to 200.
        if (widthMode == MeasureSpec.EXACTLY && aspectRatio != 0) {
            // 宽度精确大小且高宽比设置不为零
            int newHeight = (int) ((float) widthSize / aspectRatio + 0.5f);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
        } else if (heightMode == MeasureSpec.EXACTLY
                && aspectRatio != 0) {
            // 高度精确大小且高宽比设置不为零
            int newWidth = (int) ((float) heightSize * aspectRatio + 0.5f);
            // For example, an exact height of 100 at ratio 1.91 gives 191 + 0.5, truncated to 191
            // px of width.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
        }
        // If neither dimension is exact, or the ratio is zero, both specs pass through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 静态 指定比值
     */
    public void setIsAdaption(boolean isAdaption) {
        this.isAdaption = isAdaption;
    }

    /**
     * 动态图 比值改变
     */
    public void setAdaptionRatio(boolean isAdaption, float aspectRatio) {
        this.isAdaption = isAdaption;
        this.aspectRatio = aspectRatio;
    }

}
