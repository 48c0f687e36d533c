/*
 * Robolectric tests that open the Wi-Fi security scan screen through the ARouter provider at
 * "/security/SecurityMainActivity" and drive it to an outcome. Each test calls scanSecurity on the
 * provider, takes the started intent from the application's shadow, and builds
 * WifiSecurityMainActivity from that intent. The tests then advance the screen with
 * ScreenTestEnv's play helpers. They check three outcomes: the result page data after a full scan,
 * the state restored after a save-and-recreate cycle, and what is left after a cancel in mid-scan.
 */
package com.ex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ex.ScreenTestEnv;
import com.special.base.application.BaseApplication;
import com.special.clean.CleanTestEnv;
import com.special.connector.result.bean.ResultPageData;
import com.special.connector.security.ISecurityPovider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WifiSecurityMainActivityTest {

    /**
     * Set in setUp from CleanTestEnv.setUp; the provider starts the screen from this context, so
     * its shadow is where the started intent is found.
     */
    private Application app;

    @Before
    public void setUp() {
        app = CleanTestEnv.setUp();
        // Called before any activity is built, so every screen a test creates starts under it.
        ScreenTestEnv.pauseFrames();
    }

    @Test
    public void scanFromItsRouterPlaysTheShieldAndEndsOnTheResultPage() {
        // The cast holds only if this route resolves to an ISecurityPovider implementation;
        // navigation() returns that provider object, not an activity start.
        ISecurityPovider router = (ISecurityPovider) ARouter.getInstance().build("/security/SecurityMainActivity").navigation();
        router.scanSecurity(app);
        // getNextStartedActivity removes the intent from the shadow's queue; the test keeps it to
        // build the activity and, in other tests, to rebuild it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiSecurityMainActivity.class.getName(), intent.getComponent().getClassName());

        // setup() takes the activity through create, start and resume before the helper plays it
        // until the result page's data is available.
        ResultPageData data = ScreenTestEnv.playUntilResultPage(
                Robolectric.buildActivity(WifiSecurityMainActivity.class, intent).setup().get());

        assertEquals(app.getString(com.ex.security.R.string.security_scan_title), data.getTitleName());
        // The test requires this exact source value on the result page when the scan was started
        // through the provider.
        assertEquals(109, data.getFrom());
    }

    @Test
    public void aScreenTurnedAsTheScanEndsShowsItDoneInsteadOfScanningAgain() {
        ISecurityPovider router = (ISecurityPovider) ARouter.getInstance().build("/security/SecurityMainActivity").navigation();
        router.scanSecurity(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<WifiSecurityMainActivity> screen =
                Robolectric.buildActivity(WifiSecurityMainActivity.class, intent).setup();
        // The fragment is looked up on the first instance so its isLastScanSafe flag can be polled
        // while the scan finishes.
        SecurityTimeWallFragment wall = (SecurityTimeWallFragment) screen.get().getSupportFragmentManager()
                .findFragmentById(R.id.security_time_wall_fragment);
        // the scan stores its safe result as it ends, while the panel is still leaving
        ScreenTestEnv.playUntil(wall::isLastScanSafe);
        Bundle saved = new Bundle();
        // This sequence matches a rotation: lifecycle down to destroy, with the state written into
        // the bundle that setup(saved) hands to the new instance.
        screen.pause().stop().saveInstanceState(saved).destroy();

        // The same intent plus the saved bundle rebuilds the screen, as Android does after a
        // configuration change.
        WifiSecurityMainActivity turned = Robolectric.buildActivity(WifiSecurityMainActivity.class, intent).setup(saved).get();

        // the scanning light sweep does not start again
        assertNull(turned.findViewById(R.id.scanning_light_Iv).getAnimation());
    }

    @Test
    public void aCancelledScanIsNeitherSavedAsSafeNorShownAsDone() {
        ISecurityPovider router = (ISecurityPovider) ARouter.getInstance().build("/security/SecurityMainActivity").navigation();
        router.scanSecurity(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        WifiSecurityMainActivity screen = Robolectric.buildActivity(WifiSecurityMainActivity.class, intent).setup().get();
        // The test waits until the scanning panel is visible, so the cancel below lands while a
        // scan is under way.
        View panel = screen.findViewById(R.id.layout_scanning_container);
        ScreenTestEnv.playUntil(() -> panel.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.btn_canel).performClick();
        // The panel's animation is taken right after the click and played until it ends, so the
        // checks below see the state after the panel has left.
        Animation out = panel.getAnimation();
        ScreenTestEnv.playUntil(out::hasEnded);

        SecurityTimeWallFragment wall = (SecurityTimeWallFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.security_time_wall_fragment);
        // After the cancel, the stored flag must not report the scan as safe.
        assertFalse(wall.isLastScanSafe());
        // No activity, such as the result page, may have been started by the cancelled scan.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
