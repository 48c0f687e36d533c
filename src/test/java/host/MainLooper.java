package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Host set-up, not app code: runs the main looper of a paused-looper test while worker threads do their part.
 */
public final class MainLooper {

    private MainLooper() {
    }

    /**
     * Runs the main looper task by task, sleeping 5 ms whenever nothing is due so that worker threads can
     * post, until the condition holds; fails with "timed out" after maxTasks rounds.
     */
    public static void runUntil(int maxTasks, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < maxTasks && !condition.getAsBoolean(); i++) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            if (looper.isIdle() && looper.getNextScheduledTaskTime().isZero()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
