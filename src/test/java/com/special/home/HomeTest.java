/*
 * Drives the home activity that HomeTestEnv.openHome builds; setUp also finds the card list once.
 * Each click test clicks or taps a view and reads the next activity start Robolectric recorded on
 * the application, checking the class and extras of the screen started. Other tests check the
 * permission request on first start and the doze guide dialog once all permissions are granted.
 * One more checks the feature-guide popup after the main looper advances three seconds.
 */
package com.special.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.special.common.dialog.ScreenFitDialog;
import com.special.setting.aboutus.CnAboutActivity;
import com.special.setting.feedback.FeedBackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Home, as the splash opens it (route /home/HomeActivity): the home tab with its header and card
 * list; the header row, the cards and the footer open their features' routes.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Application app;
    private WifiHomeActivity home;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        app = HomeTestEnv.setUp();
        home = HomeTestEnv.openHome(app);
        list = home.findViewById(R.id.main_list);
    }

    @Test
    public void showsTheWifiHeaderTheCardsAndTheFooter() {
        TextView prompt = home.findViewById(R.id.prompt_text);
        assertEquals("Your Wi-Fi can be faster", prompt.getText().toString());

        List<String> titles = new ArrayList<>();
        // List children without a tv_main_title view are skipped, so only card titles are
        // collected, in list order.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_main_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        assertEquals(Arrays.asList("CPU cooler", "Junk clean", "Privacy check", "Photo recovery",
                "Account check", "Phone boost", "Virus scan", "Power saving"), titles);
        assertTrue(home.findViewById(R.id.layout_main_list_speed_test).isShown());
        assertTrue(home.findViewById(R.id.btn_main_list_about).isShown());
    }

    @Test
    public void theHeaderRowOpensTheWifiChecks() {
        home.findViewById(R.id.layout_main_list_speed_test).performClick();
        Intent speedTest = nextStarted();
        assertEquals("com.special.wifi.lib.antivirus.scan.network.ui.WifiSpeedTestActivity",
                speedTest.getComponent().getClassName());
        // page_type selects the check: 2 for the speed test row, 1 for the safety check row.
        assertEquals(2, speedTest.getIntExtra("page_type", 0));

        home.findViewById(R.id.layout_main_list_safe_check).performClick();
        assertEquals(1, nextStarted().getIntExtra("page_type", 0));
    }

    @Test
    public void theHeaderButtonOpensTheWifiBoost() {
        tap(home.findViewById(R.id.to_junk_manager));
        assertEquals("com.special.wifi.lib.antivirus.scan.WiFiBoostActivity",
                nextStarted().getComponent().getClassName());
    }

    @Test
    public void theCardsOpenTheirFeatures() {
        HomeTestEnv.card(home, "Power saving").performClick();
        Intent powerSaving = nextStarted();
        assertEquals("com.special.power.WifiPowerSavingActivity", powerSaving.getComponent().getClassName());
        // The power-saving card passes comefrom 100 with its start.
        assertEquals(100, powerSaving.getIntExtra("comefrom", 0));

        HomeTestEnv.card(home, "Junk clean").performClick();
        assertEquals("com.special.clean.WifiCleanGarbageActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void theFooterOpensFeedbackAndAbout() {
        home.findViewById(R.id.btn_main_list_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), nextStarted().getComponent().getClassName());

        home.findViewById(R.id.btn_main_list_about).performClick();
        assertEquals(CnAboutActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void firstStartAsksForTheMissingPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The request carries code 19, and fine location is among the permissions it asks for.
        assertEquals(19, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void withThePermissionsGrantedHomeOffersTheDozeGuide() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        // A second home is built so that its start sees the permissions granted above; the one
        // from setUp started before they were granted.
        Robolectric.buildActivity(WifiHomeActivity.class, new Intent()).setup();

        Dialog guide = ShadowDialog.getLatestDialog();
        TextView title = guide.findViewById(com.special.permission.entrance.R.id.asg_dialog_tv_title);
        assertEquals("Important permission", title.getText().toString());
        assertTrue(guide.isShowing());
    }

    @Test
    public void homeOffersTheFeatureGuidePopup() {
        // the main page's pop comes a few seconds (cloud show_second, 3 by default) after home shows
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof ScreenFitDialog);
        assertTrue(popup.isShowing());
    }

    /** A finger's tap: the header button takes its clicks from touches. */
    private static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        // Sends down and then up 50 ms later at point (10, 10) inside the view. The main looper
        // then runs one second, so whatever the touch posts gets run.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    private Intent nextStarted() {
        // Robolectric's getNextStartedActivity removes the oldest recorded start from the
        // application, so successive calls return the starts in order.
        return shadowOf(app).getNextStartedActivity();
    }
}
