/*
 * Tracks at most one guide overlay view in a static field and reports whether it is a visible
 * HighLineView or HighLineItemView. dismiss() releases whichever kind is held and then clears the
 * reference.
 */
package com.special.home.guide;

import android.view.View;

public class GuideManager {

    private static View currentView = null;

    public static boolean isHighLineShowing() {
        return currentView != null && currentView instanceof HighLineView
                && currentView.getVisibility() == View.VISIBLE;
    }

    public static boolean isHighLineItemShowing() {
        return currentView != null && currentView instanceof HighLineItemView
                && currentView.getVisibility() == View.VISIBLE;
    }

    /**
     * release() hides the view and recycles its bitmaps; the reference is cleared even when it
     * held neither type.
     */
    public static void dismiss() {
        if (currentView != null) {
            if (currentView instanceof HighLineView) {
                ((HighLineView) currentView).release();
            }
            if (currentView instanceof HighLineItemView) {
                ((HighLineItemView) currentView).release();
            }
        }
        currentView = null;
    }

    /**
     * HighLineItemView passes 0 and HighLineView passes 1 when a finger is lifted.
     */
    public interface HighLightClickListener{
        void onClick(int which);
    }
}
