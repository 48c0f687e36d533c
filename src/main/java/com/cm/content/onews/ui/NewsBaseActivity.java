/*
 * Base activity that registers with EventManager from onCreate to onDestroy, measures the time it
 * is in the foreground, and offers hooks for subclasses. Events arrive through the final onEvent,
 * which reposts them to the UI thread and calls onEventReceived. onCreate hands onDelayedInit to
 * BackgroundThread2.postTask. Subclasses that use showTip must assign titleAnimator, tipLayout and
 * titleView.
 */
package com.cm.content.onews.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cm.content.onews.icon.BackgroundThread2;
import com.cm.content.onews.icon.UsageTimer;
import com.cm.content.onews.stats.StatsCache;
import com.special.news.event.BaseEvent;
import com.special.news.event.EventListener;
import com.special.news.event.EventManager;

public class NewsBaseActivity extends FragmentActivity implements EventListener {
    protected UsageTimer pageTracker = new UsageTimer();

    protected TextView titleView;
    protected RelativeLayout tipLayout;
    protected ObjectAnimator titleAnimator;

    protected volatile boolean alive = false;
    protected int statusCode = 0;

    protected int fromSource = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventManager.getInstance().addListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // The ":from" extra defaults to 1, the same as the field's initial value.
            fromSource = intent.getIntExtra(":from", 1);
        }

        BackgroundThread2.postTask(new Runnable() {
            @Override
            public void run() {
                onDelayedInit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventManager.getInstance().removeListener(this);

        super.onDestroy();
        alive = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageTracker.stop();
        // Each pause adds pageTracker's elapsed seconds, with the timer started in onResume, to
        // StatsCache.
        StatsCache.getInstance().addConsumingTime(pageTracker.getElapsedSeconds());
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageTracker.start();
    }

    @Override
    public final void onEvent(final BaseEvent event) {
        // runOnUiThread runs the handler at once if already on the UI thread and queues it
        // otherwise, so onEventReceived may touch views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onEventReceived(event);
            }
        });
    }

    protected void showTip(String message) {
        if (titleAnimator == null || tipLayout == null || titleView == null) {
            return;
        }

        // Cancelling first makes a new tip restart the 2000 ms animation instead of overlapping a
        // running one.
        titleAnimator.cancel();

        tipLayout.setVisibility(View.VISIBLE);
        titleView.setText(message);
        titleAnimator.setDuration(2000);
        titleAnimator.start();
    }

    protected void onEventReceived(BaseEvent event) {

    }

    protected void onDelayedInit() {

    }
}
