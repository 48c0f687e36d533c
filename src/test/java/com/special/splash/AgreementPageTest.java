/*
 * Starts WifiSplashWebViewActivity with different launch extras and reads, through the Robolectric
 * shadow, the URL its WebView was last asked to load. start builds the intent explicitly and runs
 * the full setup, so a finish during setup is already visible when it returns.
 */
package com.special.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.special.home.HomeTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The agreement/privacy page the consent and the about screen open: launch 5 shows the user
 * agreement, launch 6 the privacy policy, both as the app configuration gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementPageTest {

    @Before
    public void setUp() throws Exception {
        HomeTestEnv.setUp();
    }

    @Test
    public void showsTheAgreementOrThePrivacyPolicy() {
        // Each call builds its own activity, so the two URLs are checked independently of each
        // other.
        assertEquals("https://www.privacy.example/user_agreement.html", loadedUrl(5));
        assertEquals("https://www.privacy.example/privacy_policy.html", loadedUrl(6));
    }

    @Test
    public void anyOtherLaunchClosesThePage() {
        // Launch 0 matches neither 5 nor 6 and ends with the page finishing.
        Activity page = start(0);
        assertTrue(page.isFinishing());
    }

    private static String loadedUrl(int launch) {
        Activity page = start(launch);
        WebView web = page.findViewById(R.id.web);
        // The shadow records the URL passed to the WebView; the page does not have to load for it
        // to be returned.
        return shadowOf(web).getLastLoadedUrl();
    }

    private static Activity start(int launch) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WifiSplashWebViewActivity.class);
        intent.putExtra("launch", launch);
        return Robolectric.buildActivity(WifiSplashWebViewActivity.class, intent).setup().get();
    }
}
