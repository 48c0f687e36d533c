package com.alterel.security.accessibilitysuper.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.special.permission.accessibilitysuper.R;

/***
 * A VerticalGridView is a View that displays the items sequentially in a grid.
 * The items are displayed sequentially in a fixed number of columns.
 *
 */
public class VerticalGridView extends BaseGridView {
    public VerticalGridView(Context context) {
        this(context, null);
    }

    public VerticalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 1: vertical orientation
        mLayoutManager.setOrientation(1);
        // Orientation is set before the attributes are read, so the column settings apply to a
        // vertical layout manager.
        initAttributes(context, attrs);
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        initBaseGridViewAttributes(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.lbVerticalGridView);
        setColumnWidth(a);
        // Defaults to one column when the attribute is absent.
        setNumColumns(a.getInt(R.styleable.lbVerticalGridView_numberOfColumns, 1));
        // The TypedArray must not be used after recycle().
        a.recycle();
    }

    void setColumnWidth(TypedArray typedArray) {
        // The width is only set when the attribute is present; otherwise the layout manager keeps
        // its own value. getLayoutDimension also accepts MATCH_PARENT or WRAP_CONTENT.
        if (typedArray.peekValue(R.styleable.lbVerticalGridView_columnWidth) != null)
            setColumnWidth(typedArray.getLayoutDimension(R.styleable.lbVerticalGridView_columnWidth, 0));
    }

    /***
     * Sets/updates the number of columns for VerticalGridView.
     *
     * @param numColums number of columns
     */
    public void setNumColumns(int numColums) {
        mLayoutManager.setNumColumns(numColums);
        // Layout is requested so the new column count takes effect.
        requestLayout();
    }

    /***
     * Sets the column width for VerticalGridView.
     *
     * @param width Width in pixels or {@link android.view.ViewGroup.LayoutParams#MATCH_PARENT}.
     */
    public void setColumnWidth(int width) {
        mLayoutManager.setColumnWidth(width);
        requestLayout();
    }
}
