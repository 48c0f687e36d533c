/*
 * Drives DozePermissionUtil against Robolectric shadows: whether the doze guide is due, what
 * showing it records, and what its confirm button starts. Each test gets a fresh app from
 * HomeTestEnv.setUp. The guide is shown on a bare Activity and read back through
 * ShadowDialog.getLatestDialog, and the request it sends is read from that activity's shadow. The
 * last test checks the outside-touch setting on a PermissionDialog built directly.
 */
package com.special.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MotionEvent;

import com.special.home.HomeTestEnv;
import com.special.permission.dialog.PermissionDialog;
import com.special.permission.entrance.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The doze (battery optimisation) guide the home screen offers: when it is due, and what its
 * button does.
 */
@RunWith(RobolectricTestRunner.class)
public class DozeGuideTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The returned application is the one whose power service the whitelist test shadows.
        app = HomeTestEnv.setUp();
    }

    @Test
    public void dueOnceThenWaitsForTheInterval() {
        // Due on a fresh app: no guide has been shown yet and the package is not ignoring battery
        // optimisations.
        assertTrue(DozePermissionUtil.shouldShowDozeGuide());

        // Robolectric's setup() runs the activity through create, start and resume, so the guide
        // has a live window to show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DozePermissionUtil.showDozeGuideDialog(activity);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());

        // shown just now: the next one waits for the cloud interval (24 h by default)
        assertFalse(DozePermissionUtil.shouldShowDozeGuide());
    }

    @Test
    public void notDueOnceTheAppIsWhitelisted() {
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // The PowerManager shadow now reports this package as ignoring battery optimisations, and
        // that alone makes the guide not due, though none has been shown.
        shadowOf(powerManager).setIgnoringBatteryOptimizations(app.getPackageName(), true);

        assertFalse(DozePermissionUtil.shouldShowDozeGuide());
    }

    @Test
    public void confirmAsksTheSystemToIgnoreBatteryOptimisation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DozePermissionUtil.showDozeGuideDialog(activity);
        Dialog guide = ShadowDialog.getLatestDialog();

        // The confirm button must both start the system request for a result and close the guide.
        guide.findViewById(R.id.asg_dialog_btn).performClick();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.intent.getAction());
        assertEquals("package:" + app.getPackageName(), request.intent.getDataString());
        assertEquals(209, request.requestCode);
        assertFalse(guide.isShowing());
    }

    @Test
    public void aDialogSetToStayOnATouchOutsideStaysOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionDialog dialog = new PermissionDialog.Builder(activity).setCanceledOnTouchOutside(false).create();
        dialog.show();

        // ACTION_OUTSIDE is the event a tap beyond the dialog's window delivers. Because the
        // dialog was built with setCanceledOnTouchOutside(false), this event must leave it
        // showing.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(dialog.isShowing());
    }
}
