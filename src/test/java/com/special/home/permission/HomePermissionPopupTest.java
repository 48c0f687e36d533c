/*
 * Drives the first-run permission popup through HomeLauncher on a bare activity, with the test
 * application handed to ARouter by HomeTestEnv.setUp. The first test starts the launcher, reads
 * the permission request back from the activity's shadow, answers it through
 * PermissionResultHandler and checks the shown flag and the show count kept in HomeSettings. The
 * second grants every permission up front and checks that the launcher then declines to show.
 */
package com.special.home.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.special.home.HomeTestEnv;
import com.special.home.feature.HomeSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The first-run permission popup of home: it asks for the missing phone, storage and location
 * permissions, at most twice (the cloud default), and not once they are granted.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePermissionPopupTest {

    private Application app;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        app = HomeTestEnv.setUp();
        // A plain Activity is enough to host the request, since the launcher only needs an
        // activity to ask from and the shadow records what it asked for.
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void asksForTheMissingPermissionsAtMostTwice() {
        HomeLauncher launcher = HomeLauncher.getInstance();

        assertTrue(launcher.canShow(home));
        launcher.start(home, new Intent(), 0);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Five permissions: phone state, the two storage ones and the two location ones, the same
        // five the other test grants.
        assertEquals(19, request.requestCode);
        assertEquals(5, request.requestedPermissions.length);
        assertTrue(HomeSettings.getInstance().isMainGuidePermissionShown());

        // A fresh int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so this
        // answers every permission as granted, which clears the shown flag.
        PermissionResultHandler.onRequestPermissionsResult(home, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        assertFalse(HomeSettings.getInstance().isMainGuidePermissionShown());

        // The second start raises the count to 2, so canShow is false from then on.
        launcher.start(home, new Intent(), 0);
        assertEquals(2, HomeSettings.getInstance().getPopShowTimes());
        assertFalse(launcher.canShow(home));
    }

    @Test
    public void notShownOnceEverythingIsGranted() {
        // With all five granted nothing is missing, so canShow is false although the popup has
        // never been shown.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        assertFalse(HomeLauncher.getInstance().canShow(home));
    }
}
