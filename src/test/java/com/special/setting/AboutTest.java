/*
 * A single Robolectric test builds CnAboutActivity after HomeTestEnv.setUp and checks its version
 * text, that the privacy link starts WifiSplashWebViewActivity with a launch extra, and that the
 * back button finishes the screen.
 */
package com.special.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.special.home.HomeTestEnv;
import com.special.setting.aboutus.CnAboutActivity;
import com.special.splash.WifiSplashWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The about screen, started from the home footer: it shows the version and opens the privacy
 * policy page (launch 6) from its link.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = HomeTestEnv.setUp();
    }

    @Test
    public void showsVersionAndOpensPrivacyPolicy() {
        CnAboutActivity about = Robolectric.buildActivity(CnAboutActivity.class, new Intent()).setup().get();

        TextView version = about.findViewById(R.id.about_version);
        // This exact text has to change whenever the shown version changes.
        assertEquals("Version 3.0.0", version.getText().toString());

        about.findViewById(R.id.about_privacy_policy).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiSplashWebViewActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0 here, and AgreementPageTest shows launch 0 closes the page,
        // so a missing extra fails this check instead of passing unnoticed.
        assertEquals(6, next.getIntExtra("launch", 0));

        about.findViewById(R.id.btn_back_main).performClick();
        // The back button finishes the screen itself rather than starting another one.
        assertTrue(about.isFinishing());
    }
}
