/*
 * Draws a 1-pixel divider under the rows of a RecyclerView. getItemOffsets leaves a 1-pixel gap
 * under each row, and onDraw fills that gap across the parent's width, less its padding and the
 * inset on both sides.
 */
package com.special.accountdetect.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-pixel line of the given colour under every row but the last, inset by the given pixels
 * on both sides.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int inset;
    private final Paint paint = new Paint();

    public DividerDecoration(int inset, int color) {
        this.inset = inset;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Every row, the last one included, gets the 1-pixel gap; only the drawing skips the last.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // With no padding, a 1080-pixel-wide list and an inset of 48, the line runs from 48 to
        // 1032.
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight() - inset;
        // Skips the last child currently attached, which is the last visible row and not
        // necessarily the adapter's last item.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            canvas.drawRect(left, top, right, top + 1, paint);
        }
    }
}
