/*
 * Robolectric tests of the saved-network risk scan. WifiConfigScanner reads the networks
 * configured in the shadow WifiManager and the records in wifi_record.db, and returns a
 * ThreatResult with a public list and an SSL list. Networks are saved through
 * WifiTestEnv.saveNetwork and SSL-error records through WifiRecordDao. The scan helper starts a
 * scan and waits for its result. The last test calls finish on a result, then checks which
 * networks remain in WifiManager and the record left in the database.
 */
package com.special.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.special.base.application.BaseApplication;
import com.special.wifi.common.wifi.state.CursorListener;
import com.special.wifi.common.wifi.state.WifiInfo2;
import com.special.wifi.lib.antivirus.scan.network.WifiUtils;
import com.special.wifi.lib.antivirus.scan.network.probe.ThreatResult;
import com.special.wifi.lib.antivirus.scan.network.probe.WifiConfigScanner;
import com.special.wifi.lib.antivirus.scan.network.table.ApLinkKeys;
import com.special.wifi.lib.antivirus.scan.network.table.WifiRecordDao;
import com.special.wifi.lib.antivirus.scan.network.table.WifiRecordDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules of the saved-network risk scan: which configured networks are risky, the cloud threshold
 * below which nothing is reported, the SSL-error records of wifi_record.db, and what resolving does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SavedNetworkRiskRulesTest {

    /**
     * The shadow WifiManager that the saved networks are added to and read back from.
     */
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        Context app = WifiTestEnv.setUp();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // wifi_record.db outlives one test in this JVM: start each from no records
        WifiRecordDbHelper.getInstance().getWritableDatabase().delete(ApLinkKeys.TABLE_NAME, null, null);
    }

    @Test
    public void openNetworksCountOnlyFromTheThresholdOnAndSecuredOnesNever() {
        // Two open networks and one secured one: the open ones stay under the threshold.
        add("Cafe", false);
        add("Airport", false);
        add("Home", true);

        ThreatResult twoOpen = scan();
        // two open networks are below the default threshold of 3: nothing is reported
        assertEquals(0, twoOpen.getThreatCount());
        assertTrue(twoOpen.getPublicList().isEmpty());

        // A third open network brings the count to the threshold. All three open networks are
        // reported, Home is not, and the SSL list stays empty.
        add("Library", false);
        ThreatResult threeOpen = scan();
        assertEquals(3, threeOpen.getThreatCount());
        assertEquals(3, threeOpen.getPublicList().size());
        assertFalse(ssids(threeOpen.getPublicList()).contains("Home"));
        assertTrue(threeOpen.getSslList().isEmpty());
    }

    @Test
    public void aSavedNetworkWithAnSslErrorRecordIsListedAsSslRiskEvenWhenSecured() {
        add("Cafe", false);
        add("Airport", false);
        // Office is secured, but an SSL_ERROR record is saved for it under the encoded SSID and
        // the described security. The scan matches the record to the network by these values.
        WifiConfiguration office = add("Office", true);
        WifiRecordDao.getInstance().saveApLink(WifiUtils.encode(office.SSID), null,
                WifiUtils.describeSecurity(office), ApLinkKeys.SafetyLevel.SSL_ERROR, false, 0);

        ThreatResult result = scan();

        // The threshold counts every risky network: 2 open plus 1 SSL gives 3. So the two open
        // networks are now reported, although two open networks alone gave nothing in the first
        // test.
        assertEquals(3, result.getThreatCount());
        assertEquals(List.of("Office"), ssids(result.getSslList()));
        assertEquals(2, result.getPublicList().size());
    }

    @Test
    public void resolvingRemovesTheCheckedNetworksAndKeepsTheUncheckedOnes() {
        add("Cafe", false);
        add("Airport", false);
        add("Library", false);
        ThreatResult result = scan();
        // The first public entry is unticked, so finish must leave that network alone.
        WifiInfo2 kept = result.getPublicList().get(0);
        // the user unticks one network on the detail page
        kept.setEnabled(false);

        // finish acts on the result's lists: ticked networks are removed from WifiManager, and
        // unticked ones stay.
        result.finish();

        List<String> left = new ArrayList<>();
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            left.add(WifiUtils.stripQuotes(config.SSID));
        }
        assertEquals(List.of(kept.getSsid()), left);
        // the kept one is now trusted: its record in wifi_record.db is white-listed
        final Map<String, WifiConfiguration> configs = new HashMap<>();
        // readRecord matches rows against this map; the kept network's configuration is stored
        // under the key kept.getPassword().
        WifiConfiguration keptConfig = wifi.getConfiguredNetworks().get(0);
        configs.put(kept.getPassword(), keptConfig);
        final List<WifiInfo2> records = new ArrayList<>();
        // queryAll hands the loaded cursor to the listener. Each row is read with readRecord, and
        // rows that come back null are skipped.
        WifiRecordDao.getInstance().queryAll(new CursorListener() {
            @Override
            public void onCursorLoaded(Cursor cursor) {
                while (cursor.moveToNext()) {
                    WifiInfo2 record = WifiRecordDao.getInstance().readRecord(cursor, configs);
                    if (record != null) {
                        records.add(record);
                    }
                }
            }
        });
        // Exactly one record is left, and it is read back as hidden and not connected.
        assertEquals(1, records.size());
        assertTrue(records.get(0).isHidden());
        assertFalse(records.get(0).isConnected());
    }

    private WifiConfiguration add(String ssid, boolean secured) {
        return WifiTestEnv.saveNetwork(wifi, ssid, secured);
    }

    /**
     * Runs one scan and blocks in awaitResult until the scanner has its result.
     */
    private static ThreatResult scan() {
        WifiConfigScanner scanner = new WifiConfigScanner();
        scanner.start();
        return scanner.awaitResult();
    }

    /**
     * Collects getSsid of each entry in list order, for comparison with the expected names.
     */
    private static List<String> ssids(List<WifiInfo2> infos) {
        List<String> names = new ArrayList<>();
        for (WifiInfo2 info : infos) {
            names.add(info.getSsid());
        }
        return names;
    }
}
