/*
 * A grid layout manager that pins rows to the top while scrolling, stacking one pinned row per
 * group. Only rows whose view holder is a GroupViewHolder take part. Each layout or scroll first
 * removes the previously pinned copies and lets GridLayoutManager lay out or scroll. It then
 * updates stickyGroups with the rows that have reached their group's stacking offset, and adds a
 * fresh copy of the last tracked row of each group above the list. stickyGroups keeps groups in
 * the order they were first seen, and that order sets the stacking: each group's offset is the
 * summed height of the pinned rows of the groups before it.
 */
package com.special.picturerecovery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.special.picturerecovery.DebugLog;
import com.special.picturerecovery.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PicRecoveryGridLayoutManager extends GridLayoutManager {
    // group sticky
    private boolean stickyEnabled = true;
    /**
     * Insertion order is the top-to-bottom stacking order used by getGroupOffset and
     * updateStickyViews; within a list, the last item is the one shown.
     */
    Map<Integer, List<StickyItem>> stickyGroups = new LinkedHashMap<>();//sticky items per group id
    /**
     * Rebuilt on each updateStickyViews call; it holds the item currently pinned for each group.
     */
    List<StickyItem> stickyHeaders = new ArrayList<>();

    public PicRecoveryGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public PicRecoveryGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public boolean canScrollVertically() {
        // With stickyEnabled off, vertical scrolling is refused entirely, not just the pinning.
        if (!stickyEnabled) {
            return false;
        }
        return super.canScrollVertically();
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Pinned copies are removed first so the grid layout sees only real rows; they are
        // re-added at the end on top of the fresh layout.
        detachStickyViews(recycler);
        super.onLayoutChildren(recycler, state);
        removeStaleEntries(recycler);
        updateStickyViews(recycler);

    }

    /**
     * After a relayout, forgets tracked rows whose adapter position is past the first laid-out
     * child. For example, with the first child at position 12, an item at 14 is dropped and one at
     * 5 is kept. Emptied lists stay in the map, so their group keeps its place in the stacking
     * order. With no children, every group is cleared.
     */
    private void removeStaleEntries(RecyclerView.Recycler recycler) {
        int childCount = getChildCount();
        if (childCount == 0) {
            stickyGroups.clear();
            return;
        }

        final int firstVisibleViewPosition = getPosition(getChildAt(0));
        for (Map.Entry<Integer, List<StickyItem>> entry : stickyGroups.entrySet()) {
            List<StickyItem> items = entry.getValue();
            if (items == null) {
                continue;
            }
            Iterator<StickyItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                StickyItem item = iterator.next();
                if (item.position > firstVisibleViewPosition) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        long start = System.currentTimeMillis();
        //detach sticky views
        detachStickyViews(recycler);
        //up to down scroll ,dy>0;down to up scroll ,dy<0
        if (dy >= 0) {
            // For a forward scroll the rows are checked before scrolling, using each top minus dy
            // as the top it is about to have.
            fillStickyGroups(dy, recycler, state);
        }
        //scroll
        int scrollDy = super.scrollVerticallyBy(dy, recycler, state);
        // For a backward scroll only the distance actually consumed is used, and fillStickyGroups
        // then removes items instead of adding them.
        if (dy < 0) {
            fillStickyGroups(scrollDy, recycler, state);
        }
        if (dy >= 0) {
            int diff = scrollDy - dy;//part of dy that was not consumed
            // When the scroll is cut short, say dy 30 but scrollDy 10, diff is -20, so the removal
            // branch re-checks the rows with that shortfall and can drop items added for the full
            // 30.
            if (diff != 0) {
                fillStickyGroups(diff, recycler, state);
            }
        }
        DebugLog.d("CustomLayoutManager1", "dy = " + dy + "  ,scrollDy = " + scrollDy);
        //attach sticky views
        updateStickyViews(recycler);
        DebugLog.d("CustomLayoutManager2", System.currentTimeMillis() - start + "");
        return scrollDy;
    }

    /**
     * With dy >= 0, each GroupViewHolder row whose top, moved by dy, is at or above its group's
     * offset is recorded in that group's list, and new groups are appended to the map. New
     * positions are appended in child order, so the latest row to cross becomes the pinned one.
     * With dy < 0 it walks the children bottom-up and removes items whose shifted top is at or
     * below the offset, so an earlier row of the group becomes the pinned one again.
     */
    private void fillStickyGroups(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = getChildCount();
        if (dy >= 0) {

            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                GroupViewHolder viewHolder = getViewHolder(view);
                if (viewHolder == null) {
                    continue;
                }
                if (getDecoratedTop(view) - dy <= getGroupOffset(viewHolder.getGroupId())) {
                    List<StickyItem> items = stickyGroups.get(viewHolder.getGroupId());
                    if (items == null) {
                        items = new ArrayList<>();
                        stickyGroups.put(viewHolder.getGroupId(), items);
                    }
                    int position = getPosition(view);
                    // Reuses the item for a position already tracked, so repeated scroll steps do
                    // not duplicate it.
                    StickyItem stickyItem = findStickyItem(items, position);
                    if (stickyItem == null) {
                        stickyItem = new StickyItem();
                        items.add(stickyItem);
                    }
                    stickyItem.childIndex = i;
                    stickyItem.position = position;
                    stickyItem.groupId = viewHolder.getGroupId();
                }
            }
        } else {
            for (int i = count - 1; i >= 0; i--) {
                View view = getChildAt(i);
                GroupViewHolder viewHolder = getViewHolder(view);
                if (viewHolder == null) {
                    continue;
                }
                if (getDecoratedTop(view) - dy >= getGroupOffset(viewHolder.getGroupId())) {
                    List<StickyItem> items = stickyGroups.get(viewHolder.getGroupId());
                    if (items != null) {
                        removeStickyItem(items, getPosition(view));
                    }
                }
            }
        }
    }

    private void removeStickyItem(List<StickyItem> items, int position) {
        Iterator<StickyItem> iterable = items.iterator();
        while (iterable.hasNext()) {
            StickyItem item = iterable.next();
            if (item.position == position) {
                iterable.remove();
            }
        }
    }

    private StickyItem findStickyItem(List<StickyItem> items, int position) {
        for (StickyItem item : items) {
            if (item.position == position) {
                return item;
            }
        }
        return null;
    }

    /**
     * Sums the height of the shown (last) item of each non-empty group inserted before groupId.
     * For example, groups 1 and 2 with shown heights 40 and 30 give 70 for group 3 and 0 for group
     * 1. An id not in the map gets the total of all groups. Heights are written by
     * updateStickyViews, so they are zero until a row has been pinned once.
     */
    private int getGroupOffset(int groupId) {
        if (stickyGroups.isEmpty()) {
            return 0;
        }
        int groupOffset = 0;
        for (Map.Entry<Integer, List<StickyItem>> entry : stickyGroups.entrySet()) {
            if (((int) entry.getKey()) == groupId) {
                break;
            }
            List<StickyItem> items = entry.getValue();
            if (items != null && !items.isEmpty()) {
                StickyItem stickyHeader = items.get(items.size() - 1);
                groupOffset += stickyHeader.height;
            }
        }
        return groupOffset;
    }


    /**
     * Picks the last item of each non-empty group. For each one it fetches a view for the item's
     * adapter position from the recycler, tags it so detachStickyViews can find it, adds it as an
     * extra child, measures it and places it at its group's offset along the left padding.
     */
    private void updateStickyViews(RecyclerView.Recycler recycler) {
        stickyHeaders.clear();

        for (Map.Entry<Integer, List<StickyItem>> entry : stickyGroups.entrySet()) {
            List<StickyItem> items = entry.getValue();
            if (items != null && !items.isEmpty()) {
                StickyItem stickyHeader = items.get(items.size() - 1);//sticky header is at bottom
                if (stickyHeader != null) {
                    stickyHeaders.add(stickyHeader);
                }
            }
        }
        // Runs from the last group to the first, so the first group's view is added last and drawn
        // above later ones. It also means each group's offset uses the earlier groups' heights
        // from the previous pass, since those items are measured later in this loop.
        for (int i = stickyHeaders.size() - 1; i >= 0; i--) {
            StickyItem stickyHeader = stickyHeaders.get(i);
            View view = recycler.getViewForPosition(stickyHeader.position);
            view.setTag(R.id.tag_stick_id, "key_sticky_view");
            addView(view);
            measureChildWithMargins(view, 0, 0);
            stickyHeader.height = getViewHeightWithMargins(view);
            int groupOffset = getGroupOffset(stickyHeader.groupId);
            int y = groupOffset + stickyHeader.height;
            layoutDecoratedWithMargins(view, getPaddingLeft(), groupOffset, getPaddingLeft() + getDecoratedMeasuredWidth(view), y);
        }
    }

    /**
     * Walks backwards so removing a child does not shift the indices still to visit. The tag is
     * cleared before recycling so the view is not taken for a pinned copy when the recycler hands
     * it out again as a normal row.
     */
    private void detachStickyViews(RecyclerView.Recycler recycler) {
        int count = getChildCount();
        if (count <= 0) {
            return;
        }
        for (int i = count - 1; i >= 0; i--) {
            View view = getChildAt(i);
            Object tag = view.getTag(R.id.tag_stick_id);
            if (tag != null && tag.equals("key_sticky_view")) {
                view.setTag(R.id.tag_stick_id, null);
                removeAndRecycleView(view, recycler);
            }
        }
    }

    private int getViewHeightWithMargins(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    /**
     * Reads the holder from the private mViewHolder field of RecyclerView.LayoutParams through
     * reflection, looking the field up on every call. It returns null when the holder is not a
     * GroupViewHolder or the lookup throws, and callers then skip the view.
     */
    public GroupViewHolder getViewHolder(View view) {
        Field field;
        try {
            field = RecyclerView.LayoutParams.class.getDeclaredField("mViewHolder");
            field.setAccessible(true);
            Object viewHolder = field.get(view.getLayoutParams());
            if (viewHolder instanceof GroupViewHolder) {
                return (GroupViewHolder) viewHolder;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class StickyItem {
        /**
         * group id
         */
        public int groupId;
        /**
         * adapter position of the sticky view
         */
        public int position;
        public int childIndex;
        /**
         * Measured height plus vertical margins, set when the item is pinned; it is zero before
         * that.
         */
        public int height;
    }
}
