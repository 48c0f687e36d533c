/*
 * A ViewPager that watches each raw touch to learn the swipe direction and whether the gesture is
 * mainly horizontal, and uses that to hand gestures between itself and an inner pager.
 * dispatchTouchEvent records the down point, updates direction and axis on each move, then runs
 * the normal dispatch; onInterceptTouchEvent reads that state. On page 2, with a horizontal
 * gesture and an inner pager set, it takes the gesture only when the inner pager is at its first
 * page swiping right or its last page swiping left. Paging can be switched off, and an
 * IllegalArgumentException from the base class is treated as not handled.
 */
package com.special.widgets.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.ViewConfigurationCompat;
import androidx.viewpager.widget.ViewPager;

public class NestedViewPager extends ViewPager {

    private DrawListener drawListener;

    private boolean drawn;

    private ViewPager pager;

    private boolean pagingEnabled = true;

    private int touchSlop;

    private float downX, downY, currentX, currentY;

    private boolean consumed = false;

    private int swipeDirection = 0; // 1 left 2 right

    private int gestureAxis = 0;

    public NestedViewPager(Context context) {
        super(context);
        init(context);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        // The paging slop is how far a finger must move sideways before a direction is recorded.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
    }

    public interface DrawListener {}

    public void setViewPagerDrawListener(DrawListener listener) {
        drawListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ensurePager();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                currentX = ev.getRawX();
                currentY = ev.getRawY();

                // Direction changes only once horizontal travel passes the slop; smaller moves
                // keep the previous value.
                if (currentX - downX > touchSlop) {
                    swipeDirection = 2;
                } else if (downX - currentX > touchSlop) {
                    swipeDirection = 1;
                }

                updateGestureAxis();
                break;
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            // Only the direction is cleared on up; the axis keeps the value from the last move.
            case MotionEvent.ACTION_UP:
                swipeDirection = 0;
                break;
        }

        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void updateGestureAxis() {
        // This is the ratio of horizontal to vertical travel: 90 by 20 px gives 4.5, axis 1
        // (horizontal), and 60 by 30 gives 2, axis 2. Zero vertical travel gives Infinity (axis
        // 1); no travel at all gives NaN, which fails the comparison (axis 2).
        float gradient =
                (Math.abs(currentX - downX)) / (Math.abs(currentY - downY));
        if (gradient >= 3f) {
            gestureAxis = 1;
        } else {
            gestureAxis = 2;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pager != null && getCurrentItem() == 2 && gestureAxis == 1) {
            boolean isAtEdge = isAtEdge();
            if (isAtEdge) {
                // On a move, a synthetic down is sent first so the base pager starts a fresh drag
                // from the original x.
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    dispatchDownEvent(ev);
                }
                return true;
            } else {
                return false;
            }
        }

        try {
            // When paging is disabled this short-circuits, so the base class never sees the event.
            return pagingEnabled && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pager == null) {
            ensurePager();
        }
        try {
            return pagingEnabled && super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Direction 2 is a right swipe and 1 a left one, so these are the swipes that would push the
     * inner pager past its first or last page.
     */
    private boolean isAtEdge() {
        if (pager.getCurrentItem() == 0 && swipeDirection == 2) {
            return true;
        } else if ((pager.getCurrentItem()
                == (pager.getAdapter().getCount() - 1))
                && swipeDirection == 1) {
            return true;
        }
        return false;
    }

    private void dispatchDownEvent(MotionEvent event) {
        long eventTime = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN,
                downX, event.getY(), 0);
        dispatchTouchEvent(downEvent);
    }

    private void ensurePager() {
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!drawn) {
            drawn = true;
            prepareFirstDraw();
        }
    }

    private void prepareFirstDraw() {
    }
}
