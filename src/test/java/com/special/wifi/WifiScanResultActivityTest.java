/*
 * Tests for the scan result screen that lists saved open Wi-Fi networks held by the shadowed
 * WifiManager. setUp clears the ApLinkKeys table, so no earlier marks carry over between tests.
 * Each test saves networks with WifiTestEnv.saveNetwork, builds the activity, and advances the
 * main looper with idle before reading views. The detail test carries out the result round trip by
 * hand: the intent is taken from startActivityForResult, the detail page is built from it, and its
 * result code is fed back through receiveResult.
 */
package com.special.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alterel.wifi.R;
import com.special.base.application.BaseApplication;
import com.special.wifi.lib.antivirus.scan.network.table.ApLinkKeys;
import com.special.wifi.lib.antivirus.scan.network.table.WifiRecordDbHelper;
import com.special.wifi.lib.antivirus.scan.network.ui.WifiScanResultActivity;
import com.special.wifi.lib.antivirus.scan.network.ui.WifiScanResultDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WifiScanResultActivityTest {

    /**
     * The configured networks in this WifiManager are what resolving removes and what the
     * assertions read.
     */
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        Context app = WifiTestEnv.setUp();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // All rows are deleted, with no selection.
        WifiRecordDbHelper.getInstance().getWritableDatabase().delete(ApLinkKeys.TABLE_NAME, null, null);
    }

    @Test
    public void theScanFindsTheSavedOpenNetworksAndResolvingRemovesThem() {
        for (String ssid : new String[]{"Cafe", "Airport", "Library"}) {
            WifiTestEnv.saveNetwork(wifi, ssid, false);
        }
        // Saved with true, Home is not among the three counted and survives resolving.
        WifiTestEnv.saveNetwork(wifi, "Home", true);

        WifiScanResultActivity activity = Robolectric.buildActivity(WifiScanResultActivity.class).setup().get();
        // the shield animation keeps the scan on screen for at least 3.5 s
        idle(5000);

        TextView count = activity.findViewById(R.id.wifi_threat_count);
        assertNotNull("the result page is shown", count);
        // The count is 3, covering the three open networks but not Home.
        assertEquals("3", count.getText().toString());
        ListView cards = activity.findViewById(R.id.wifi_threat_list);
        // The first card whose network list is not empty. Only Cafe and Library are checked, not
        // Airport.
        TextView ssids = findCardSsids(cards);
        assertTrue(ssids.getText().toString().contains("- Cafe"));
        assertTrue(ssids.getText().toString().contains("- Library"));

        // Resolving removes the counted networks. After 3 s of looper time only Home remains and
        // the page is finishing.
        activity.findViewById(R.id.wifi_result_resolve_btn).performClick();
        idle(3000);

        assertEquals(1, wifi.getConfiguredNetworks().size());
        assertEquals("\"Home\"", wifi.getConfiguredNetworks().get(0).SSID);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDetailPageTrustsAnUntickedNetworkAndResolvingThenKeepsIt() {
        for (String ssid : new String[]{"Cafe", "Airport", "Library"}) {
            WifiTestEnv.saveNetwork(wifi, ssid, false);
        }
        WifiScanResultActivity activity = Robolectric.buildActivity(WifiScanResultActivity.class).setup().get();
        idle(5000);

        // the card opens the detail page for its category
        ListView cards = activity.findViewById(R.id.wifi_threat_list);
        // Called for its check alone: it throws if no card lists networks, and its return value is
        // unused.
        findCardSsids(cards);
        // The last card view with a click listener wins. If none has one, card stays null and the
        // click fails the test.
        View card = null;
        for (int i = 0; i < cards.getChildCount(); i++) {
            View candidate = cards.getChildAt(i).findViewById(R.id.card_view);
            if (candidate != null && candidate.hasOnClickListeners()) {
                card = candidate;
            }
        }
        card.performClick();
        Intent detailIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WifiScanResultDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        WifiScanResultDetailActivity detail = Robolectric.buildActivity(WifiScanResultDetailActivity.class, detailIntent).setup().get();
        TextView title = detail.findViewById(R.id.custom_title_label);
        String subpage = detail.getString(R.string.intl_wifi_clean_subpage_nopw_title);
        // The title is the subpage string with the count in parentheses.
        assertEquals(subpage + " (3)", title.getText().toString());

        // untick the first network: it is trusted and no longer counted
        ListView rows = detail.findViewById(R.id.wifi_scan_result_detail_list);
        // populateItems makes the ListView create its rows, so getChildAt(0) is not null.
        shadowOf(rows).populateItems();
        // The name is read from the row instead of assumed, because the row order is not fixed
        // here.
        String trusted = ((TextView) rows.getChildAt(0).findViewById(R.id.wifi_scan_result_detail_ssid)).getText().toString();
        // Clicking the row unticks that network, and the title count falls from 3 to 2.
        shadowOf(rows).performItemClick(0);
        assertEquals(subpage + " (2)", title.getText().toString());
        detail.findViewById(R.id.custom_title_layout_left).performClick();
        assertTrue(detail.isFinishing());
        // The detail's result code is delivered to the result page by hand with no data, and the
        // page's count follows it to 2.
        shadowOf(activity).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
        assertEquals("2", ((TextView) activity.findViewById(R.id.wifi_threat_count)).getText().toString());

        activity.findViewById(R.id.wifi_result_resolve_btn).performClick();
        idle(3000);

        assertEquals(1, wifi.getConfiguredNetworks().size());
        // Only the trusted network stays saved; the other two were removed.
        assertEquals("\"" + trusted + "\"", wifi.getConfiguredNetworks().get(0).SSID);
    }

    @Test
    public void theMenuTakesKeysAgainWhenReopened() {
        for (String ssid : new String[]{"Cafe", "Airport", "Library"}) {
            WifiTestEnv.saveNetwork(wifi, ssid, false);
        }
        WifiScanResultActivity activity = Robolectric.buildActivity(WifiScanResultActivity.class).setup().get();
        idle(5000);

        // open, close and open the menu again from its title button
        View menu = activity.findViewById(R.id.title_menu_btn);
        // Three clicks open the menu, close it, then open it again.
        menu.performClick();
        menu.performClick();
        menu.performClick();

        // The most recently shown popup is the reopened menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // MENU and BACK reach the menu only while its window can take focus
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        // The focusable flag must be clear on the reopened menu, or MENU and BACK would not reach
        // it.
        assertEquals(0, window.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Returns the first card with a non-empty network list, or throws.
     */
    private static TextView findCardSsids(ListView cards) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView ssids = cards.getChildAt(i).findViewById(R.id.ssid_list);
            if (ssids != null && ssids.getText().length() > 0) {
                return ssids;
            }
        }
        throw new AssertionError("no card lists networks");
    }

    /**
     * Advances the main looper in 100 ms steps, running whatever falls due in each. 5000 ms is 50
     * steps, and a value that is not a multiple of 100 rounds up, so 150 gives two steps.
     */
    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
