/*
 * Robolectric tests of two result widgets: the result panel's chain of ring, pulse and wave
 * callbacks, its number display and its path with no amount, and the circle background's drawing.
 * Each test builds a bare Activity and creates the widget in it. It then advances the main
 * looper's clock with idleFor, so the animations run without real time passing. Results are read
 * back through the order of callback events, public fields and findViewById.
 */
package com.special.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.special.widgets.view.CircleBackgroundView;
import com.special.widgets.view.ShadowText;
import com.special.widgets.view.result.NewRpResultView;
import com.special.widgets.view.result.ResultInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewRpResultViewTest {

    @Test
    public void thePanelPlaysRingThenPulseToItsEndCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final NewRpResultView view = new NewRpResultView(activity);
        activity.setContentView(view);
        final List<String> events = new ArrayList<>();
        // This listener does the work a screen does when the ring ends: it switches the animator
        // to its second child and starts the pulse drawable. The assertions below expect the wave
        // event only after this.
        view.setOnProgressCircleListener(new NewRpResultView.ProgressCircleListener() {
            @Override
            public void onFinished() {
                events.add("ring");
                view.circleAnimator.setDisplayedChild(1);
                view.pulseDrawable.start();
            }
        });
        // Releasing here stops the looping pulse; the last assertion of the test expects
        // pulseDrawable to be null once release has run.
        view.setOnWaveFinishListener(new NewRpResultView.WaveFinishListener() {
            @Override
            public void onWaveFinished() {
                events.add("wave");
                // the pulse loops until the panel is released, as the screens do when they leave
                view.release();
            }
        });
        ResultInfo info = new ResultInfo();
        info.amount = 200;
        info.unit = "MB";
        info.description = "cleaned";
        view.showResult(info);
        // When an amount is set, showResult only starts the animation and no listener fires at
        // once. The third test shows the opposite case.
        assertTrue(events.isEmpty());

        // 2000 ms of looper time must cover the ring, the pulse start and the wave; with too short
        // an idle, events would hold fewer than two entries and get(1) would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        assertEquals("ring", events.get(0));
        assertEquals("wave", events.get(1));
        assertEquals(1, view.circleAnimator.getDisplayedChild());
        ShadowText number = (ShadowText) view.findViewById(R.id.shadow_text);
        // The amount 200 comes back from ShadowText as the text "200.0".
        assertEquals("200.0", number.getNumber());
        assertEquals("MB", number.getUnit());
        assertEquals(null, view.pulseDrawable);
    }

    @Test
    public void theCircleBackgroundDrawsItsTwoRingsOnceShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircleBackgroundView view = new CircleBackgroundView(activity);
        activity.setContentView(view);
        view.setShowRings(true);
        // The view is given 1500 ms of looper time after setShowRings, before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        final List<Float> radii = new ArrayList<>();
        // A Canvas subclass that records only the radius of each drawCircle call, in call order,
        // so the count and the sizes of the circles can be checked.
        view.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                radii.add(radius);
            }
        });

        // the main circle, then the two rings outside it
        assertEquals(3, radii.size());
        assertTrue(radii.get(1) > radii.get(0) && radii.get(2) > radii.get(0));
    }

    @Test
    public void withoutAnAmountTheRingEndsAtOnceAndOnlyTheTitleShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewRpResultView view = new NewRpResultView(activity);
        final List<String> events = new ArrayList<>();
        view.setOnProgressCircleListener(new NewRpResultView.ProgressCircleListener() {
            @Override
            public void onFinished() {
                events.add("ring");
            }
        });
        ResultInfo info = new ResultInfo();
        info.title = "optimised";
        // Only a title is set and no amount, so onFinished must fire during showResult itself: no
        // looper idling happens before the count is checked.
        view.showResult(info);

        assertEquals(1, events.size());
        // With no amount, the number view is GONE rather than showing an empty value.
        assertEquals(View.GONE, view.findViewById(R.id.shadow_text).getVisibility());
    }
}
