/*
 * A PopupWindow with no background that closes itself through listeners on its own content view: a
 * touch-down outside that view's edges, or a MENU or BACK key-down, calls dismiss(). The
 * constructors that take a content view apply the same window settings, attach those listeners
 * when a view is present, and end with update().
 */
package com.special.widgets.view;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.special.widgets.R;

public class MenuPopupWindow extends PopupWindow {
    /**
     * While true, outside touches stop dismissing the popup; the MENU and BACK keys still close
     * it.
     */
    private boolean blockDismiss = false;

    public MenuPopupWindow(View view, int leftMargin, int bottomMargin) {
        this(view, leftMargin, bottomMargin, false);
    }

    /**
     * Following PopupWindow's own constructor, the two ints become the window's width and height
     * and the boolean its focusable flag. With a null content view, as the no-argument constructor
     * passes, no listeners are attached.
     */
    public MenuPopupWindow(View contentView, int leftMargin, int bottomMargin, boolean isModel) {
        super(contentView, leftMargin, bottomMargin, isModel);
        setBackgroundDrawable(null);
        // 1 is PopupWindow.INPUT_METHOD_NEEDED.
        setInputMethodMode(1);
        setTouchable(true);
        setOutsideTouchable(true);
        if (contentView != null) {
            // The view must be focusable in touch mode to receive the key events the key listener
            // below depends on.
            contentView.setFocusableInTouchMode(true);
            setupListeners(contentView);
        }
        setAnimationStyle(R.style.menushow);
        update();
    }

    /**
     * Same setup as above with a caller-chosen animation style, but contentView is used without a
     * null check, so it must not be null.
     */
    public MenuPopupWindow(View contentView, int leftMargin, int bottomMargin, boolean isModel, int windowAnimationResource) {
        super(contentView, leftMargin, bottomMargin, isModel);
        setBackgroundDrawable(null);
        setInputMethodMode(1);
        setTouchable(true);
        setOutsideTouchable(true);
        contentView.setFocusableInTouchMode(true);
        setupListeners(contentView);
        setAnimationStyle(windowAnimationResource);
        update();
    }

    public MenuPopupWindow() {
        this(null, 0, 0);
    }

    private void setupListeners(final View target) {
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch-down of a gesture is tested; returning false for other
                // actions leaves them to the view.
                if (event.getAction() != MotionEvent.ACTION_DOWN)
                    return false;
                if (!blockDismiss) {
                    // The touch point is checked against the target's edges, and consuming the
                    // event ends handling once the popup is dismissed.
                    if (!(isPointInView(event.getX(), event.getY(), target))) {
                        dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        target.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // True for MENU or BACK on key-down; that event is consumed even when the popup is
                // no longer showing, while key-up returns false.
                if (!((keyCode != KeyEvent.KEYCODE_MENU) && (keyCode != KeyEvent.KEYCODE_BACK)) &&
                        (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (isShowing()) {
                        dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private boolean isPointInView(float x, float y, View view) {
        // Strict comparisons, so a point exactly on an edge counts as outside;
        // getLeft/getTop/getRight/getBottom are in the parent's coordinates.
        return (view.getLeft() < x) && (view.getRight() > x) && (view.getTop() < y) && (view.getBottom() > y);
    }
}
