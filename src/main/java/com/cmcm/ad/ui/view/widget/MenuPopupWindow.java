/*
 * Wraps a popup window around a content view and closes it on a touch outside that view or on the
 * Menu or Back key. The constructor clears the background, allows touches outside the window and,
 * when a content view is given, attaches touch and key listeners to it. dismissLocked gates only
 * the outside-touch path.
 */
package com.cmcm.ad.ui.view.widget;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.cmcm.ad.R;

public class MenuPopupWindow extends PopupWindow {

    private boolean dismissLocked = false;

    /**
     * With a null contentView no listeners are bound, so neither of the dismissal paths below
     * exists.
     */
    public MenuPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView,width,height,focusable);
        setBackgroundDrawable(null);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setTouchable(true);
        setOutsideTouchable(true);
        if (contentView != null) {
            contentView.setFocusableInTouchMode(true);
            bindDismissListeners(contentView);
        }
        setAnimationStyle(R.style.menushow);
        update();
    }

    /**
     * Creates an empty, zero-sized, non-focusable popup with no dismiss listeners.
     */
    public MenuPopupWindow(){
        this(null,0,0);
    }

    public MenuPopupWindow(View layout, int width, int height){
        this(layout,width,height,false);
    }

    private void bindDismissListeners(final View anchor){

        anchor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch of a gesture is checked; later events pass on unhandled.
                if( event.getAction() != MotionEvent.ACTION_DOWN ){
                    return false;
                }
                if ( !dismissLocked && !isPointInView(event.getX(),event.getY(),anchor) ) {
                    MenuPopupWindow.this.dismiss();
                    return true;
                }
                return false;
            }
        });

        anchor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The key is consumed on key down even when the popup is already hidden.
                if((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_DOWN){
                    if (isShowing()) {
                        MenuPopupWindow.this.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The bounds are exclusive, so a touch exactly on an edge counts as outside and dismisses.
     */
    private boolean isPointInView(float x, float y, View anchor) {
        return anchor.getLeft() < x
                && anchor.getRight() > x
                && anchor.getTop() < y
                && anchor.getBottom() > y;
    }
}
