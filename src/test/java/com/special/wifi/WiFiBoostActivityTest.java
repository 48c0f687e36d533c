/*
 * Robolectric test of the Wi-Fi boost screen, opened through its ARouter route. setUp fakes a
 * connected Wi-Fi, two running apps whose uids have traffic counters in UidTrafficShadow, and a
 * stored traffic snapshot. The test then waits for the app list, clicks the boost button and waits
 * for the result title. The static helpers openBoost and listedApps poll in WifiTestEnv.run(100)
 * steps, up to 300 times, because the pages appear only after animations and background work.
 */
package com.special.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alterel.wifi.R;
import com.special.base.application.BaseApplication;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.lib.antivirus.scan.WiFiBoostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi boost opened by its route: it scans the running apps, lists the ones that used the network
 * since the traffic snapshot, and the boost stops the ticked ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, shadows = UidTrafficShadow.class)
public class WiFiBoostActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = WifiTestEnv.setUp();
        WifiTestEnv.framesFollowTheClock();
        WifiTestEnv.connectWifi(app);
        // The last clean, scan and leave times are set to 0, so no earlier boost is on record when
        // the screen opens.
        WifiPrefs.getInstance().putLongValue("boost_last_clean_time", 0);
        WifiPrefs.getInstance().putLongValue("boost_last_scan_time", 0);
        WifiPrefs.getInstance().putLongValue("wifi_boost_leave_time", 0);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // The uids 10050 and 10053 must match the UidTrafficShadow entries below, or the counters
        // would report UNSUPPORTED.
        processes.add(WifiTestEnv.runningApp(app, "com.example.video", 10050, 700101));
        processes.add(WifiTestEnv.runningApp(app, "com.example.notes", 10053, 700102));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        // the traffic snapshot taken before: since then the video app moved 5 KB, the notes app 10 bytes
        WifiPrefs.getInstance().putStringValue("first_snapshot",
                "{\"time\":1,\"data\":{\"com.example.video\":1000,\"com.example.notes\":1000}}");
        // Video: rx 5000 plus tx 1120 is 6120, which is 5120 bytes over its snapshot value of
        // 1000. Notes: 1005 plus 5 is 1010, only 10 bytes over.
        UidTrafficShadow.setUidBytes(10050, 5000, 1120);
        UidTrafficShadow.setUidBytes(10053, 1005, 5);
    }

    @Test
    public void theBoostListsTheAppsUsingTheNetworkAndStopsTheTickedOne() throws Exception {
        Activity activity = openBoost(app).get();
        // Only the video app is listed; the notes app's 10 bytes do not put it on the list.
        assertEquals(List.of("com.example.video"), listedApps(activity));

        activity.findViewById(R.id.risky_url_resolve_btn).performClick();
        TextView title = null;
        // Polls until the result layout exists and its title has text, up to 300 steps.
        for (int i = 0; i < 300 && title == null; i++) {
            WifiTestEnv.run(100);
            View result = activity.findViewById(R.id.result_layout_new);
            TextView candidate = result == null ? null : (TextView) result.findViewById(com.special.widgets.R.id.title);
            title = candidate != null && candidate.getText().length() > 0 ? candidate : null;
        }
        assertNotNull("the boost result is shown", title);
        // The title must be a fixed prefix followed by digits and a percent sign. The title text
        // itself serves as the failure message.
        assertTrue(title.getText().toString(), title.getText().toString().matches("网速提升\\d+%"));
        // The shadow ActivityManager records the package passed to killBackgroundProcesses, which
        // shows the ticked video app was stopped.
        assertEquals("com.example.video",
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    /** Opens the boost by its route, as the home screen does. */
    static ActivityController<WiFiBoostActivity> openBoost(Application app) {
        // Navigating with the application context only records the start intent in the shadow. The
        // activity is then built from that same intent, so the route's extras reach it.
        ARouter.getInstance().build("/wifi/WiFiBoostActivity").navigation(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WiFiBoostActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WiFiBoostActivity.class, started).setup();
    }

    /** The apps the boost lists, once its list page has slid in (its back button shows). */
    static List<String> listedApps(Activity activity) throws InterruptedException {
        View back = null;
        // Waits until the list page's back button is visible, up to 300 steps.
        for (int i = 0; i < 300 && (back == null || back.getVisibility() != View.VISIBLE); i++) {
            WifiTestEnv.run(100);
            back = activity.findViewById(R.id.risky_url_title_btn_left);
        }
        assertEquals("the app list is shown", View.VISIBLE, back.getVisibility());
        ListView list = activity.findViewById(R.id.risky_url_category_list);
        // populateItems makes the ListView create its rows, so getChildAt works without a real
        // layout pass.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvCardTitle);
            // Rows without a tvCardTitle view are skipped.
            if (name != null) {
                rows.add(name.getText().toString());
            }
        }
        return rows;
    }
}
