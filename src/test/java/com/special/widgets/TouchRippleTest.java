/*
 * Robolectric tests of three touch layouts. The rect and circle click layouts must still deliver a
 * plain tap to their OnClickListener. The push layout must take an upward drag away from the list
 * below it and resize its top view. Events are built by hand with MotionEvent.obtain and sent
 * through dispatchTouchEvent, and the main looper is advanced after the events so that posted
 * ripple and layout work runs before the assertions.
 */
package com.special.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.special.widgets.layout.CircleClickRelativeLayout;
import com.special.widgets.layout.PushRelativeLayout;
import com.special.widgets.layout.RectClickRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TouchRippleTest {

    @Test
    public void aTapOnTheClickLayoutsReachesTheirListenerThroughTheRipple() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<View> clicks = new ArrayList<>();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(v);
            }
        };
        RectClickRelativeLayout rect = new RectClickRelativeLayout(activity);
        rect.setOnClickListener(listener);
        CircleClickRelativeLayout circle = new CircleClickRelativeLayout(activity);
        circle.setOnClickListener(listener);
        // The circle layout returns the exact listener instance it was given.
        assertSame(listener, circle.getOnClickListener());

        tap(rect);
        tap(circle);

        // Each tap gives exactly one click, and each click reports its own layout as the view, in
        // tap order.
        assertEquals(2, clicks.size());
        assertSame(rect, clicks.get(0));
        assertSame(circle, clicks.get(1));
    }

    @Test
    public void anUpwardDragOnThePushLayoutIsTakenFromItsListAndOpensItsView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PushRelativeLayout layout = new PushRelativeLayout(activity);
        View top = new View(activity);
        // The top view is 200x100 at the top. The list's topMargin of 100 places it directly
        // below, from y 100 to 400.
        layout.addView(top, new RelativeLayout.LayoutParams(200, 100));
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        RelativeLayout.LayoutParams below = new RelativeLayout.LayoutParams(200, 300);
        below.topMargin = 100;
        layout.addView(list, below);
        final List<Integer> listActions = new ArrayList<>();
        // The listener only records each action and returns false, so the list still handles every
        // event it receives.
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listActions.add(event.getActionMasked());
                return false;
            }
        });
        // Push is enabled, the top view is tied to the list that drives it, and its height range
        // is 100 to 300.
        layout.setSupportPush(true);
        layout.setPushView(top, list);
        layout.setPushHeight(100, 300);
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();

        long now = SystemClock.uptimeMillis();
        // The down at y 300 falls inside the list, so the list first sees the gesture. The two
        // moves then go up by 60 px each, 120 px in all.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 50, 240, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 50, 180, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 50, 180, 0));

        // The list saw the down, but its last event is CANCEL: once the layout takes over the
        // drag, the list's gesture is cancelled.
        assertEquals(MotionEvent.ACTION_DOWN, (int) listActions.get(0));
        assertEquals(MotionEvent.ACTION_CANCEL, (int) listActions.get(listActions.size() - 1));
        // 120 px up grows the view by 80 to 180, past a third of 100..300, so it snaps open
        assertEquals(300, top.getLayoutParams().height);
    }

    /**
     * Lays the view out at 200x100 so that (50, 50) is inside it, sends a down and an up 50 ms
     * apart at that point, then idles the looper for 2 s so that click work posted after the
     * ripple has run.
     */
    private static void tap(View view) {
        view.layout(0, 0, 200, 100);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }
}
