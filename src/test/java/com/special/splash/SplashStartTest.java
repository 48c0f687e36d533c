/*
 * Tests WifiSplashAdActivity as the launcher intent starts it, from consent through the permission
 * result to home, plus the timed paths once consent is stored. agree() runs one consented start
 * and drains every intent it started, so later assertions see only the new start's intents.
 * Started intents are read one at a time from the application shadow, and the main looper clock is
 * advanced by hand to fire the ad timeout. Consent carries over between launches, as
 * SplashDefLayout.shouldShowPrivacy shows.
 */
package com.special.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.ex.security.WifiSecurityMainActivity;
import com.special.home.HomeTestEnv;
import com.special.home.WifiHomeActivity;
import com.special.splash.logic.SplashController;
import com.special.splash.view.SplashDefLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The start: the launcher splash shows the privacy consent on a fresh install; agreeing (the
 * system then answers the permission request) leads home; a later start goes home without it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = HomeTestEnv.setUp();
    }

    @Test
    public void firstStartShowsTheConsentAndAgreeingLeadsHome() {
        WifiSplashAdActivity splash = launch();

        TextView title = splash.findViewById(R.id.tv_privacy_title);
        assertTrue(title.isShown());
        assertEquals("Welcome to Wi-Fi Guard", title.getText().toString());

        // Consent is stored as soon as agree is clicked, before any permission result comes back,
        // which the shouldShowPrivacy check right after the request confirms.
        splash.findViewById(R.id.tv_privacy_agree).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        assertFalse(SplashDefLayout.shouldShowPrivacy());

        // Robolectric does not answer permission requests, so every requested permission is
        // reported as granted under the same request code 10.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(10, request.requestedPermissions, granted);

        assertEquals(WifiHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOnTheConsentLeavesWithoutAgreeing() {
        WifiSplashAdActivity splash = launch();

        // Back finishes the splash without storing consent, so the next launch would show the
        // consent again.
        splash.findViewById(R.id.tv_privacy_back).performClick();

        assertTrue(splash.isFinishing());
        assertTrue(SplashDefLayout.shouldShowPrivacy());
    }

    @Test
    public void laterStartOfflineGoesHomeAtOnce() {
        agree();
        // A null active network makes the device look offline; with consent stored, the splash
        // then starts home straight from setup, with no consent view inflated.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        WifiSplashAdActivity splash = launch();

        assertNull(splash.findViewById(R.id.tv_privacy_title));
        assertEquals(WifiHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAdTimeoutGoesHomeOnce() {
        agree();

        WifiSplashAdActivity splash = launch();
        // With a network and right after setup nothing is started yet, so the splash is still
        // waiting for its ad.
        assertNull(nextStarted());

        // the splash waits for its ad at most the cloud wait time (5 s by default) plus 50 ms
        ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);

        assertEquals(WifiHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A second null shows the timeout starts home only once.
        assertNull(nextStarted());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aForwardedScreenOpensOnceWhenBackFollowsTheTimeout() {
        agree();
        // The forwarded intent rides on the launch intent under next_intent; after the timeout the
        // splash opens it instead of home.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.putExtra("next_intent", new Intent(app, WifiSecurityMainActivity.class));
        WifiSplashAdActivity splash = Robolectric.buildActivity(WifiSplashAdActivity.class, intent).setup().get();

        ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);
        // Back after the timeout must not open the forwarded screen a second time, which the null
        // after the first intent checks.
        splash.onBackPressed();

        assertEquals(WifiSecurityMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void launcherStartOnTopOfTheAppLeavesAtOnceWhenNoSplashIsDue() {
        agree();
        // Marks a splash as already shown, so no splash is due on this start.
        SplashController.getInstance().recordSplashShown();

        ActivityController<WifiSplashAdActivity> controller = Robolectric.buildActivity(WifiSplashAdActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The task-root flag is set on the shadow before setup() so it is already in place when
        // the activity is created; false means the app has screens below it.
        shadowOf(controller.get()).setIsTaskRoot(false);
        WifiSplashAdActivity splash = controller.setup().get();
        ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);

        assertTrue(splash.isFinishing());
        // The splash only finishes: it starts neither home nor anything else, even after the 5.1 s
        // that would fire an ad timeout.
        assertNull(nextStarted());
    }

    private void agree() {
        WifiSplashAdActivity first = launch();
        first.findViewById(R.id.tv_privacy_agree).performClick();
        // getNextStartedActivity removes each intent it returns, so this empty-bodied loop drains
        // the queue until it returns null.
        while (nextStarted() != null) {
            // drop what the first start opened
        }
    }

    /**
     * The package manager's launch intent is what a home-screen start delivers, so the splash
     * handles this as a normal start.
     */
    private WifiSplashAdActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(WifiSplashAdActivity.class, intent).setup().get();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
