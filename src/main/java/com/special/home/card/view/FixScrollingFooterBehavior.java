/*
 * Scrolling behavior for a view that depends on an AppBarLayout. Alongside the standard
 * positioning, it sets the child's bottom padding to the app bar's remaining scroll distance, so
 * content at the bottom stays reachable while the bar is partly expanded.
 */
package com.special.home.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class FixScrollingFooterBehavior extends AppBarLayout.ScrollingViewBehavior {

    private AppBarLayout appBarLayout;

    public FixScrollingFooterBehavior() { }

    public FixScrollingFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives the scroll distance the bar has left. With a range of 300 px, an expanded bar (top 0)
     * gives 300, a half-collapsed bar (top -150) gives 150, and a collapsed bar gives 0.
     */
    private int getAppBarOffset(AppBarLayout abl) {
        return abl.getTotalScrollRange() + abl.getTop();
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The first dependency is cached and cast, so it must be an AppBarLayout.
        if (appBarLayout == null) {
            appBarLayout = (AppBarLayout) dependency;
        }
        boolean hasChanged = false;
        boolean result = super.onDependentViewChanged(parent, child, dependency);
        int offset = getAppBarOffset(appBarLayout);
        // Padding is reset and a layout is requested only when the value actually changed, which
        // avoids layout passes while the offset stays the same.
        if (offset != child.getPaddingBottom()) {
            hasChanged = true;
        }
        if (hasChanged) {
            child.setPadding(
                    child.getPaddingLeft(),
                    child.getPaddingTop(),
                    child.getPaddingRight(),
                    offset
            );
            child.requestLayout();
        }
        // Reports a change if the padding was updated or if the superclass moved the child.
        return hasChanged || result;
    }

}
