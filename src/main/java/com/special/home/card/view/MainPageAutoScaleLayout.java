/*
 * Stacks its children vertically, each centred horizontally, and shrinks itself to fit a short
 * parent. On the first size change that has a parent, it computes a scale factor once. The factor
 * is 1 if its height is below the parent's. Otherwise it is 85% of the parent-to-own height ratio.
 * Later calls to scaleChildren are multiplied by that stored factor. setScaleFactor can preset the
 * factor, which prevents the automatic computation.
 */
package com.special.home.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

/**
 * 哥只管放个 MainPageAutoScaleLayout 在这里自动做最适合在小屏幕上展示的大小
 */

public class MainPageAutoScaleLayout extends ViewGroup {
    public MainPageAutoScaleLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MainPageAutoScaleLayout(Context context) {
        this(context, null);
    }

    public MainPageAutoScaleLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 缩放子布局的大小
     * @param pivotX 旋转中心在 X 轴的百分比
     * @param pivotY 旋转中心在 Y 轴的百分比
     * @param scaleFactor ratio
     */
    public void scaleChildren(@FloatRange(from = 0, to = 1) float pivotX, @FloatRange(from = 0, to = 1) float pivotY, float scaleFactor) {
        // A positive stored factor acts as a base. For example, an auto factor of 0.8 and a
        // request of 0.9 apply 0.72. While the factor is still -1, the requested value is applied
        // unchanged.
        if (this.scaleFactor > 0) {
            scaleFactor *= this.scaleFactor;
        }
        applyScale(pivotX, pivotY, scaleFactor);
    }

    /**
     * Pivot fractions become pixels from each view's current size. Only this layout's own scale is
     * changed.
     */
    private void applyScale(float pivotX, float pivotY, float scaleFactor) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            childView.setPivotX(pivotX * childView.getWidth());
            childView.setPivotY(pivotY * childView.getHeight());
        }
        setPivotX(pivotX * getWidth());
        setPivotY(pivotY * getHeight());
        setScaleX(scaleFactor);
        setScaleY(scaleFactor);
        requestLayout();
    }

    /**
     * A value of -1 means not yet computed. Any positive value, whether computed or set, stops
     * onSizeChanged from recomputing it.
     */
    private float scaleFactor = -1f;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (scaleFactor > 0) return;

        ViewParent parent = getParent();
        // Without a parent, nothing is stored, so the computation is retried on the next size
        // change.
        if (parent == null) return;
        int parentHeight = ((View) parent).getHeight();
        if (h < parentHeight) {  // 如果当前高度小于父布局高度，就设置为最大默认大小
            scaleFactor = 1f;
            return;
        } else {
            // Example: parent 1000 px and own height 1200 px give 0.85 × 1000 / 1200 ≈ 0.708,
            // scaled about the top centre. Equal heights also land here and give 0.85.
            scaleFactor = 0.85f * parentHeight / h;
            applyScale(0.5f, 0, scaleFactor);
        }
    }

    /**
     * Height is the top and bottom padding plus each visible child's height and vertical margins.
     * Width is the widest child, capped at the available width. Each child is then re-measured
     * exactly at its own measured size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int totalHeight = getPaddingTop() + getPaddingBottom();
        int maxWidth = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != GONE) {
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);
                int childWidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight();
                // The cast relies on generateLayoutParams supplying MarginLayoutParams.
                ViewGroup.MarginLayoutParams parentLayoutParams = (MarginLayoutParams) childView.getLayoutParams();
                totalHeight += childHeight + parentLayoutParams.topMargin + parentLayoutParams.bottomMargin;
                maxWidth = Math.max(maxWidth, childWidth);
                childView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(Math.min(maxWidth, parentWidth), totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int parentWidth = r - l;
        int count = getChildCount();
        int totalTopPadding = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The child is centred and then shifted by its left margin minus its right margin. For
            // example, a width of 400, a child of 200 and a left margin of 10 place the child at
            // 110.
            int centerLeft = layoutParams.leftMargin + (parentWidth - childWidth) / 2 - layoutParams.rightMargin;
            // Children are placed top to bottom, each below the previous child's bottom margin.
            totalTopPadding += layoutParams.topMargin;
            child.layout(centerLeft, totalTopPadding, centerLeft + childWidth, totalTopPadding + childHeight);
            totalTopPadding += childHeight + layoutParams.bottomMargin;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attr) {
        return new MarginLayoutParams(getContext(), attr);
    }

    /**
     * Call before the first size change to skip automatic fitting. The value also becomes the
     * multiplier used by scaleChildren.
     */
    public void setScaleFactor(float scaleFactor){
        this.scaleFactor = scaleFactor;
    }

}
