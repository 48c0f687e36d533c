package com.ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.special.connector.result.bean.ResultPageData;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays a screen's animations until it opens the result page, and reads what it handed over.
 */
public final class ScreenTestEnv {
    public static final String RESULT_PAGE = "com.special.result.ui.WifiResultPageActivity";

    private ScreenTestEnv() {
    }

    /**
     * Frames come only when the test moves the clock (the screens' pulses and scan loops repeat
     * for ever, and an idle looper would draw them without end).
     */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Runs the main looper's clock forward (in frames) until the activity starts another one, and
     * returns the result page data it passed.
     */
    public static ResultPageData playUntilResultPage(Activity activity) {
        final Intent[] started = new Intent[1];
        playUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertNotNull("no page was opened", next);
        assertEquals(RESULT_PAGE, next.getComponent().getClassName());
        Bundle bundle = next.getBundleExtra("result_data");
        bundle.setClassLoader(ResultPageData.class.getClassLoader());
        return bundle.getParcelable("result_data");
    }

    /** Runs the main looper's clock forward in frames until done holds, for at most 3000 frames. */
    public static void playUntil(BooleanSupplier done) {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // the screens' own threads run on the real clock
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
