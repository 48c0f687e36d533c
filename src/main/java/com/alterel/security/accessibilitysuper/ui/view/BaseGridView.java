package com.alterel.security.accessibilitysuper.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.special.permission.accessibilitysuper.R;

/**
 * A RecyclerView laid out as a grid: a number of columns, or as many columns of a given width as
 * fit; lbBaseGridView_itemSpacing puts space around the items.
 */
public class BaseGridView extends RecyclerView {

    /** the grid layout with columns set by count or by width */
    public static class GridLayoutManager extends androidx.recyclerview.widget.GridLayoutManager {
        private int columnWidth;

        public GridLayoutManager(Context context) {
            super(context, 1);
        }

        public void setNumColumns(int columns) {
            setSpanCount(Math.max(1, columns));
        }

        /** columns of this width (pixels); MATCH_PARENT or 0 leaves the count as set */
        public void setColumnWidth(int width) {
            columnWidth = width;
        }

        @Override
        public void onLayoutChildren(Recycler recycler, State state) {
            int space = getOrientation() == VERTICAL
                    ? getWidth() - getPaddingLeft() - getPaddingRight()
                    : getHeight() - getPaddingTop() - getPaddingBottom();
            if (columnWidth > 0 && space > 0) {
                setSpanCount(Math.max(1, space / columnWidth));
            }
            super.onLayoutChildren(recycler, state);
        }
    }

    protected final GridLayoutManager mLayoutManager;

    public BaseGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLayoutManager = new GridLayoutManager(context);
        setLayoutManager(mLayoutManager);
    }

    protected void initBaseGridViewAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.lbBaseGridView);
        final int spacing = a.getDimensionPixelSize(R.styleable.lbBaseGridView_itemSpacing, 0);
        a.recycle();
        if (spacing > 0) {
            addItemDecoration(new ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                    outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
                }
            });
        }
    }
}
