/*
 * Tests how the foreground tracker, registered on the application of the UI process, counts
 * started activities and stores and broadcasts the process moving to the front and back.
 * freshProcess resets the static count and initialises the MMKV storage that AppPrefs reads. It
 * also names this process after the package, which makes it the UI process, and registers the
 * lifecycle callbacks before any activity is built. The results are read through the AppPrefs flag
 * and Robolectric's record of sent broadcasts.
 */
package com.special.common.break_animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.special.base.application.BaseApplication;
import com.special.base.process.AppFlags;
import com.special.common.prefs.AppPrefs;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ForegroundTrackerTest {

    private BaseApplication app;

    @Before
    public void freshProcess() {
        // the count of started activities is per process; earlier tests in this JVM leave theirs
        ForegroundTracker.activityCount = 0;
        // the UI process, its activities tracked
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        MMKV.initialize(app.getFilesDir().getAbsolutePath() + "/mmkv");
        AppFlags.setProcessName(app.getPackageName());
        ForegroundTracker.registerLifecycle(app);
    }

    @Test
    public void theUiProcessGoingToForegroundAndBackIsStoredAndBroadcast() {
        AppPrefs.getInstance().setAlterelWorkprocessIsForeground(false);
        assertFalse(AppPrefs.getInstance().isAlterelIsForeground());

        // With two started activities the count goes 1, 2, then 1, 0 as they stop. The flag turns
        // true with the first and stays true until the last one stops.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(AppPrefs.getInstance().isAlterelIsForeground());
        first.pause().stop();
        assertTrue(AppPrefs.getInstance().isAlterelIsForeground());
        second.pause().stop();
        assertFalse(AppPrefs.getInstance().isAlterelIsForeground());

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // One foreground broadcast when the count leaves zero and one background broadcast when it
        // returns to zero; the middle steps send nothing.
        assertEquals(2, sent.size());
        assertEquals(app.getPackageName() + ".foreground", sent.get(0).getAction());
        assertEquals(app.getPackageName() + ".background", sent.get(1).getAction());
    }

    @Test
    public void theUiProcessSendsNoBackgroundWhileTheWorkerProcessIsInFront() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // what the worker process's own tracker stores when one of its screens starts
        AppPrefs.getInstance().setAlterelWorkprocessIsForeground(true);
        // With the worker flag set, stopping the last activity still clears the UI flag but sends
        // no background broadcast.
        activity.pause().stop();

        assertFalse(AppPrefs.getInstance().isAlterelIsForeground());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(app.getPackageName() + ".foreground", sent.get(0).getAction());
    }
}
