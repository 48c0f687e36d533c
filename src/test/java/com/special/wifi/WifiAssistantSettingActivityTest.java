/*
 * Robolectric test of the Wi-Fi assistant settings screen. Two rows flip stored WifiPrefs switches
 * and move their knob views, and the shortcut row pins a launcher shortcut that opens the
 * speed-test portal. The starting values are read first, so the test holds whichever way the
 * switches start. Pinning finishes off the main thread, so waitForPinned and the last loop poll
 * with sleeps instead of expecting a result right after the click.
 */
package com.special.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.alterel.wifi.R;
import com.special.base.application.BaseApplication;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.lib.antivirus.scan.network.ui.WifiAssistantSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WifiAssistantSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        WifiTestEnv.setUp();
    }

    @Test
    public void rowsToggleTheirSettingsAndTheShortcutRowPinsTheSpeedUpEntry() throws Exception {
        WifiAssistantSettingActivity activity = Robolectric.buildActivity(WifiAssistantSettingActivity.class).setup().get();
        boolean scanOn = WifiPrefs.getInstance().isWifiSafeScanOn();
        boolean speedTestOn = WifiPrefs.getInstance().isWifiSafeSpeedTestOn();

        // The risk cleaner row flips the scan switch, and the check-networks layout flips the
        // speed-test switch.
        activity.findViewById(R.id.risk_cleaner_item).performClick();
        activity.findViewById(R.id.switch_wifi_check_networks_toggle_layout).performClick();

        assertEquals(!scanOn, WifiPrefs.getInstance().isWifiSafeScanOn());
        assertEquals(!speedTestOn, WifiPrefs.getInstance().isWifiSafeSpeedTestOn());
        // the toggle's knob sits right when on, left when off
        assertKnob(activity, R.id.switch_wifi_wifi_risk_cleaner_button, !scanOn);
        assertKnob(activity, R.id.switch_check_wifi_network_button, !speedTestOn);

        activity.findViewById(R.id.shortcut_item).performClick();
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> pinned = waitForPinned(shortcuts);
        // Exactly one shortcut is pinned. Its id, its short label and the class of its target
        // activity are checked.
        assertEquals(1, pinned.size());
        assertEquals("wifi_safe", pinned.get(0).getId());
        assertEquals(activity.getString(R.string.intl_wifi_safe_setting_title), pinned.get(0).getShortLabel().toString());
        assertEquals("com.special.wifi.lib.antivirus.scan.network.ui.WifiSpeedTestPortalActivity", pinned.get(0).getIntent().getComponent().getClassName());
        // the helper then polls the launcher and records that pinning works here
        for (int i = 0; i < 60 && !WifiPrefs.getInstance().getBoolean("is_shortcut_supported", false); i++) {
            Thread.sleep(50);
        }
        assertTrue(WifiPrefs.getInstance().getBoolean("is_shortcut_supported", false));
    }

    /**
     * RelativeLayout keeps each rule as a nonzero entry in its rules array. "On" needs
     * ALIGN_PARENT_RIGHT set and LEFT clear, and "off" needs the reverse.
     */
    private static void assertKnob(WifiAssistantSettingActivity activity, int buttonId, boolean on) {
        int[] rules = ((RelativeLayout.LayoutParams) activity.findViewById(buttonId).getLayoutParams()).getRules();
        assertEquals(on, rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
        assertEquals(!on, rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0);
    }

    /**
     * Up to 100 waits of 50 ms, 5 s in all. The main looper is idled after each wait, so work that
     * the background thread posts back to it also runs.
     */
    private static List<ShortcutInfo> waitForPinned(ShortcutManager shortcuts) throws InterruptedException {
        // the row hands the work to the background thread
        for (int i = 0; i < 100 && shortcuts.getPinnedShortcuts().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(shortcuts.getPinnedShortcuts().isEmpty());
        return shortcuts.getPinnedShortcuts();
    }
}
