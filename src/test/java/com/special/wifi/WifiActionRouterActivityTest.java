/*
 * Robolectric test of the routing activity's dialog. Started with enter_from 3, it must show a
 * dialog whose title and OK button carry the choose-other-network strings. Clicking OK must both
 * start the system Wi-Fi settings and finish the activity.
 */
package com.special.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.alterel.wifi.R;
import com.special.base.application.BaseApplication;
import com.special.wifi.lib.antivirus.scan.network.ui.WifiActionRouterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WifiActionRouterActivityTest {

    @Before
    public void setUp() throws Exception {
        WifiTestEnv.setUp();
    }

    @Test
    public void theDialogOffersTheSystemWifiSettingsAndClosesWithIt() {
        // The test starts the activity with enter_from set to 3 and expects the choose-other
        // dialog below.
        Intent start = new Intent().putExtra("enter_from", 3);
        WifiActionRouterActivity activity = Robolectric.buildActivity(WifiActionRouterActivity.class, start).setup().get();
        // The dialog is found through Robolectric's record of the last dialog shown, not through
        // the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.scan_wifi_choose_other),
                ((TextView) dialog.findViewById(R.id.common_dialog_title_text)).getText().toString());
        assertEquals(activity.getString(R.string.scan_wifi_choose_other_btn),
                ((TextView) dialog.findViewById(R.id.common_dialog_ok_btn)).getText().toString());

        dialog.findViewById(R.id.common_dialog_ok_btn).performClick();
        // Idling runs any work the click posted to the main looper before the started intent is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The next intent the activity started carries the action Settings.ACTION_WIFI_SETTINGS.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
