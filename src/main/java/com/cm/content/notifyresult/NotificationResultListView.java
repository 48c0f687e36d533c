/*
 * A news list view that tells an optional listener when the result page has been shown, which it
 * takes to be the moment its grandparent view becomes visible. setOnInResultPageListener stores
 * the listener, and onVisibilityChanged, which Android runs for this view and for its ancestors,
 * calls it.
 */
package com.cm.content.notifyresult;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import com.cm.content.onews.pulltorefresh.NewsListView;

public class NotificationResultListView extends NewsListView {
    private ResultPageListener resultPageListener;

    public void setOnInResultPageListener(ResultPageListener listener) {
        this.resultPageListener = listener;
    }

    public NotificationResultListView(Context context) {
        super(context);
    }

    public NotificationResultListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        ViewParent parent2 = getParent() != null ? getParent().getParent() : null;
        // onVisibilityChanged also runs for ancestors, so only the grandparent turning VISIBLE
        // counts. Hiding it, or changes on this view or its parent, fire nothing.
        if(changedView != null && parent2 != null && changedView.equals(parent2) && visibility == View.VISIBLE) {
            Log.i("ResultNewsListView", "onVisibilityChanged:shown");
            if (resultPageListener != null) {
                resultPageListener.onResultPageShown();
            }
        }
    }

    public interface ResultPageListener {
        public void onResultPageShown();
    }
}
