/*
 * Adds a bottom gap below home-list rows and paints it, choosing the gap by each card's view type
 * in the list given to the constructor. getItemOffsets reserves the gap: driverHeight for types 1
 * and 2, groupDriverHeight for types 3 and 4, and nothing for other types. onDraw then fills each
 * reserved strip. Both methods look up the card by adapter position, so the list must match the
 * adapter's order at all times.
 */
package com.special.home.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.special.home.R;
import com.special.home.card.item.HomeCard;

import java.util.List;

public class CardDividerDecoration extends RecyclerView.ItemDecoration {
    private int driverHeight;
    private int groupDriverHeight;
    private Paint linePaint;
    private Paint transparentPaint;
    /**
     * Held by reference, not copied, so later changes to the caller's list show up here.
     */
    private List<HomeCard> items;

    public CardDividerDecoration(Context context, List<HomeCard> items) {
        this.items = items;
        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.main_list_driver_color));
        transparentPaint = new Paint();
        transparentPaint.setColor(context.getResources().getColor(R.color.transparent));
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        driverHeight = context.getResources().getDimensionPixelOffset(R.dimen.main_list_driver_height);
        groupDriverHeight = context.getResources().getDimensionPixelOffset(R.dimen.main_list_group_driver_height);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);

        // The super call has already zeroed outRect, so a single card gets no gap.
        if (items.size() == 1) return;

        // NO_POSITION covers views without a current adapter position. The last card is skipped so
        // no gap trails the list: with 10 cards, positions 0 to 8 can get a gap and position 9
        // gets none.
        if (pos == RecyclerView.NO_POSITION || pos == items.size() - 1) return;

        // The type comes from the card model, not from the adapter's getItemViewType.
        int viewType = items.get(pos).getViewType();
        switch (viewType) {
            case 1:
            case 2:
                outRect.set(0, 0, 0, driverHeight);
                break;
            case 3:
            case 4:
                outRect.set(0, 0, 0, groupDriverHeight);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childCount = parent.getChildCount();

        if (childCount == 0 || items.isEmpty()) return;

        c.save();
        int top;
        // Fills the strip reserved by getItemOffsets below each visible child except the last.
        // Types 1 and 2 get the line color and types 3 and 4 get transparent paint, with the type
        // read from items at the child's adapter position.
        for (int i = 0; i < childCount - 1; i++) {
            if (i == childCount - 1) break;

            View view = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(view);
            if (pos == RecyclerView.NO_POSITION) continue;
            int viewType = items.get(pos).getViewType();
            int left = parent.getPaddingLeft();
            // getBottom excludes the decoration offset, so the rectangle from bottom to bottom
            // plus height covers exactly the strip reserved above.
            top = view.getBottom();
            // The strip spans the padded width: for a width of 1080 with 16 px padding on each
            // side, it runs from 16 to 1064.
            int right = parent.getWidth() - parent.getPaddingRight();
            int newTop;

            switch (viewType) {
                case 1:
                case 2:
                    newTop = view.getBottom() + driverHeight;
                    c.drawRect(left, top, right, newTop, linePaint);
                    break;
                case 3:
                case 4:
                    newTop = view.getBottom() + groupDriverHeight;
                    c.drawRect(left, top, right, newTop, transparentPaint);
                    break;
                default:
                    break;
            }
        }
        c.restore();
    }
}
