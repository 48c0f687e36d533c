/*
 * Starts AccessibilityJumpActivity for a result with scene id 3 and need-scan 1, after
 * HomeTestEnv.setUp, and checks its answer against the secure accessibility settings. With no
 * service enabled it opens the system accessibility settings and answers RESULT_OK with 2. With
 * this package's service listed as enabled it starts nothing and answers 1. The runner is
 * finishing in both cases.
 */
package com.special.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.special.home.HomeTestEnv;
import com.special.permission.accessibility.AccessibilityJumpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The accessibility permission runner: started for a result, it runs the accessibility client and
 * answers RESULT_OK with the outcome in "permission_open_result".
 */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityRunnerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = HomeTestEnv.setUp();
    }

    @Test
    public void guidesToTheAccessibilitySettingsWhileTheServiceIsOff() {
        Activity runner = run();

        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(Activity.RESULT_OK, shadowOf(runner).getResultCode());
        // The default of 0 means a missing extra fails instead of passing.
        assertEquals(2, shadowOf(runner).getResultIntent().getIntExtra("permission_open_result", 0));
        assertTrue(runner.isFinishing());
    }

    @Test
    public void answersAtOnceWhenTheServiceIsOn() {
        // Marks the service on by setting the global enabled flag and listing this package's
        // service component.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/.AccessibilityService");

        Activity runner = run();

        // Null means the runner started no activity, the settings screen included.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, shadowOf(runner).getResultIntent().getIntExtra("permission_open_result", 0));
        assertTrue(runner.isFinishing());
    }

    private Activity run() {
        Intent intent = new Intent(app, AccessibilityJumpActivity.class)
                .putExtra("permission_scene_id", 3)
                .putExtra("permission_need_scan", 1);
        // setup() drives the activity through create, start and resume, so it has already acted
        // and set its result when returned.
        return Robolectric.buildActivity(AccessibilityJumpActivity.class, intent).setup().get();
    }
}
