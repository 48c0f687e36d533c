/*
 * One Robolectric test checks the path of a denied-style permission request: PermissionHelper2
 * asked for fine location from a plain FragmentActivity first opens the app details settings, then
 * one second of looper clock later starts WifiSystemSettingGuideActivity. The test builds the
 * guide from that exact intent and checks its title, its single-permission layout and content
 * text, and that the close control finishes it.
 */
package com.special.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alterel.wifi.R;
import com.special.base.application.BaseApplication;
import com.special.wifi.common.controls.dynamicpermissions.permission.PermissionHelper2;
import com.special.wifi.common.controls.dynamicpermissions.permission.WifiSystemSettingGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WifiSystemSettingGuideActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Only the common environment is needed here: no frame pausing, network or served hosts.
        app = WifiTestEnv.setUp();
    }

    @Test
    public void aPermissionRequestOpensTheAppSettingsThenTheGuideForThatPermission() {
        // A plain FragmentActivity is enough as host, since requestPermissions takes one.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        PermissionHelper2.requestPermissions(host, Manifest.permission.ACCESS_FINE_LOCATION);
        // The settings screen is the first activity started, before any delay passes.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(host).getNextStartedActivity().getAction());
        // the guide follows a second later, over the settings screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent guide = shadowOf(host).getNextStartedActivity();
        assertEquals(WifiSystemSettingGuideActivity.class.getName(), guide.getComponent().getClassName());

        // Building from the guide intent gives the activity the extras that name the requested
        // permission.
        WifiSystemSettingGuideActivity activity = Robolectric.buildActivity(WifiSystemSettingGuideActivity.class, guide).setup().get();
        String location = app.getString(R.string.permission_location);
        // The title is the formatting string filled with the location permission's display name,
        // which also appears alone as the content text.
        assertEquals(app.getString(R.string.permission_guide_title_formatting, location),
                ((TextView) activity.findViewById(R.id.system_setting_guide_tv_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.one_permission_layout).getVisibility());
        assertEquals(location, ((TextView) activity.findViewById(R.id.system_setting_guide_tv_content)).getText().toString());

        // The close area finishes the guide without starting anything else.
        activity.findViewById(R.id.system_setting_guide_close_layout).performClick();
        assertTrue(activity.isFinishing());
    }
}
