/*
 * ViewPager whose paging can be switched off, and whose drawing and touch handling catch
 * exceptions thrown inside ViewPager.
 */
package com.cm.content.onews.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NewsViewPager extends ViewPager {

    private boolean scrollEnabled = false;

    public NewsViewPager(Context context) {
        super(context);
    }

    public NewsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setEnableScroll(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("NewsViewPager", e.toString());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrollEnabled is true, the pager neither intercepts nor handles touches, so swipes
        // go to children and the page does not change. The default false keeps normal paging.
        if(scrollEnabled){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(scrollEnabled){
            return false;
        }

        try {
            // An exception here is swallowed, and the event is reported as unhandled.
            return super.onTouchEvent(ev);
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Identity order: children draw in index order.
        return i;
    }
}
