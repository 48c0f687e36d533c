/*
 * Shows scan steps as a short stack of rows in which each new step is inserted at the top and the
 * rows slide down. A caller loads the step texts with setDataItems, reveals them one at a time
 * with addNextItem, and marks a shown step with setItemStatus, using the index addNextItem
 * returned. Rows are tagged with their data index and tracked in a top-first list of weak
 * references that follows the child order. The fifth row fades out and is removed as a new row
 * slides in. The public methods lock on this view.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.special.utils.ScreenUtils;
import com.special.wifi.common.safe.bridge.ContextHolder;
import com.special.wifi.lib.antivirus.view.AnimatorEndAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WiFiScanInfoLayout extends LinearLayout {

    /**
     * A copy of the caller's steps. currentIndex is the last step shown, or -1 before the first.
     */
    private List<DataItem> dataItems = new ArrayList<>();

    private int currentIndex = -1;

    /**
     * Kept top-first in the same order as the child views, so position 0 is always the newest row.
     */
    private ArrayList<WeakReference<WiFiScanInfoItemLayout>> itemViews = new ArrayList<>();

    private ValueAnimator animator;
    /**
     * The position of the row to drop when the slide ends, or -1 when there is none.
     */
    private int removeIndex = -1;
    private final float itemHeight = ScreenUtils.dpToPx(
            ContextHolder.getContext(), 18.0F);

    public WiFiScanInfoLayout(Context context) {
        super(context);
        setupAnimator();
    }

    public WiFiScanInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAnimator();
    }

    /**
     * Each frame moves every row down by value * itemHeight. At value 0.4, each row sits 0.4 of 18
     * dp lower, the new top row is at 40% opacity, and the fifth row is at 60%.
     */
    private void setupAnimator() {
        new ValueAnimator();

        animator = ValueAnimator.ofFloat(0, 1).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float)animation.getAnimatedValue();

                int size = itemViews.size();
                float translationY = value * itemHeight;
                for (int i = 0; i < size; i++) {
                    WiFiScanInfoItemLayout itemView = itemViews.get(i).get();
                    if (itemView != null) {
                        itemView.setTranslationY(translationY);

                        if (i == 0) {
                            itemView.setAlpha(value);
                        } else if (i == 4){
                            // fade out the fifth item and remove it when the animation ends
                            removeIndex = i;
                            itemView.setAlpha(1 - value);
                        }
                    }
                }
            }
        });
        animator.addListener(new AnimatorEndAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Runs on a normal end and on cancel. It starts the check animation on the new top
            // row, then drops the fifth row from both the list and the layout. A row reaches
            // position 4 only when five rows exist, so the stack settles back to four.
            @Override
            public void onAnimationEnd(Animator animation) {
                WiFiScanInfoItemLayout itemView = itemViews.get(0).get();
                if (itemView != null) {
                    itemView.showCheck();
                }

                if (removeIndex > -1) {
                    WeakReference<WiFiScanInfoItemLayout> removedItem =
                            itemViews.remove(removeIndex);
                    if (removedItem != null) {
                        WiFiScanInfoItemLayout removedView = removedItem.get();
                        if (removedView != null) {
                            removeView(removedView);
                        }
                    }
                    removeIndex = -1;
                }
            }
        });
    }

    /**
     * Get next item from data list.
     *
     * @return current data item
     */
    private DataItem nextDataItem() {
        // Advances only while another item remains. With 3 items the index goes -1, 0, 1, 2, and
        // the next call returns null without changing it.
        synchronized (this) {
            if (dataItems == null || currentIndex < -1
                    || currentIndex >= dataItems.size() - 1) {
                return null;
            }

            currentIndex++;

            return dataItems.get(currentIndex);
        }
    }

    private WiFiScanInfoItemLayout findItemView(int index) {
        // Finds a row by its data-index tag. Returns null for an index outside the data, or for a
        // row already dropped from the stack or garbage-collected.
        if (itemViews == null || index < 0 || index >= dataItems.size()) {
            return null;
        }

        for (WeakReference<WiFiScanInfoItemLayout> itemViewRef : itemViews) {
            WiFiScanInfoItemLayout itemView = itemViewRef.get();
            if (itemView != null && (Integer) itemView.getTag() == index) {
                return itemView;
            }
        }

        return null;
    }

    private void applyStatus(WiFiScanInfoItemLayout itemView, ItemStatus status) {
        if (ItemStatus.CHECK == status) {
            itemView.showCheck();
        } else if (ItemStatus.PASS == status) {
            itemView.showPass();
        } else if (ItemStatus.FAIL == status) {
            itemView.showFail();
        }
    }

    /**
     * Adds the row to the weak list and to the layout at position 0, so both stay in the same
     * order.
     */
    private WiFiScanInfoItemLayout addItemView() {
        WiFiScanInfoItemLayout item = new WiFiScanInfoItemLayout(getContext());

        // insert new item at top
        itemViews.add(0, new WeakReference<>(item));

        // Insert at top
        addView(item, 0, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        return item;
    }

    /**
     * Clears the current rows first, then copies the list so later changes by the caller have no
     * effect here; null gives an empty list.
     */
    public void setDataItems(List<DataItem> items) {
        clearItems();

        synchronized (this) {
            if (items != null) {
                dataItems = new ArrayList<DataItem>(items);
            } else {
                dataItems = new ArrayList<DataItem>();
            }
        }
    }

    /**
     * Cancels the animation before removing views and clearing the list, because a cancel fires
     * the end listener, which still reads itemViews.
     */
    public void clearItems() {
        synchronized (this) {
            animator.cancel();

            removeAllViews();

            currentIndex = -1;

            itemViews.clear();
        }
    }

    /**
     *
     * @return index of current item
     */
    public int addNextItem() {
        synchronized (this) {
            DataItem dataItem = nextDataItem();
            if (dataItem != null) {
                // Cancelling also fires the end listener, so a pending removal finishes before
                // the new row is inserted and the new slide starts from 0.
                animator.cancel();
                WiFiScanInfoItemLayout itemView = addItemView();
                if (itemView != null) {
                    itemView.setText(dataItem.getText2());
                    // The tag is the data index that setItemStatus later uses to find this row.
                    itemView.setTag(currentIndex);

                    animator.start();
                }
            }

            // Returns the index just shown, or -1 once every item has been shown.
            return dataItem != null ? currentIndex : -1;
        }
    }

    /**
     *
     * @param index index of current item
     */
    public void setCurrentIndex(int index) {
        // Accepts -1 up to size - 2, so the next addNextItem still has an item to show. With 5
        // items, setCurrentIndex(2) makes the next row show item 3. Other values are ignored.
        synchronized (this) {
            if (dataItems == null || index < -1
                    || index >= dataItems.size() - 1) {
                return;
            }

            currentIndex = index;
        }
    }

    public void setItemStatus(int index, ItemStatus status) {
        synchronized (this) {
            WiFiScanInfoItemLayout itemView = findItemView(index);
            if (itemView != null) {
                applyStatus(itemView, status);
            }
        }
    }

    /**
     * The text is resolved from the resource at the moment it is set, through the shared context,
     * and getText2 returns it as the row label.
     */
    public static class DataItem {
        private CharSequence text;

        public DataItem setTextRes(int res) {
            this.text = ContextHolder.getContext().getText(res);
            return this;
        }

        public CharSequence getText2() {
            return text;
        }

        @Override
        public String toString() {
            return "text: " + text;
        }
    }

    /**
     * CHECK, PASS and FAIL select the row's showCheck, showPass and showFail.
     */
    public enum ItemStatus {
        CHECK, PASS, FAIL,
    }

}
