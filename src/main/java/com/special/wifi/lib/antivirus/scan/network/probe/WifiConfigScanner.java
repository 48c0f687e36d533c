/*
 * Builds a ThreatResult by matching the device's saved WiFi configurations against the records in
 * WifiRecordDao. Configurations with an SSL_ERROR record go to the SSL list. Unsecured ones with
 * another record, or with no record, go to the public list. Unreachable or login records and the
 * connected network are skipped. The scan runs on one private thread: start launches it, and
 * awaitResult joins it and returns the result.
 */
package com.special.wifi.lib.antivirus.scan.network.probe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.special.utils.LogUtils;
import com.special.wifi.common.wifi.state.CursorListener;
import com.special.wifi.common.wifi.state.WifiInfo2;
import com.special.wifi.common.safe.bridge.ContextHolder;
import com.special.wifi.common.ui.CursorUtils;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.lib.antivirus.scan.network.WifiNetworkItem;
import com.special.wifi.lib.antivirus.scan.network.WifiUtils;
import com.special.wifi.lib.antivirus.scan.network.table.ApLinkKeys.SafetyLevel;
import com.special.wifi.lib.antivirus.scan.network.table.WifiRecordDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

@SuppressLint("WifiManagerLeak")
public class WifiConfigScanner {

    private final boolean verbose = false;

    ThreatResult result;

    /**
     * A Thread can be started only once, so each instance scans once, and a second start() throws
     * IllegalThreadStateException.
     */
    private Thread scanThread = new Thread() {
        @Override
        public void run() {
            result = scanConfigs();
        }
    };

    public WifiConfigScanner() {
        super();
        clearIfFew = true;
    }

    /**
     * Sorts in place: connected entries first, then secure ones, then newest timestamp first, then
     * SSID ascending. Two unconnected secure entries with timestamps 100 and 200 come out as the
     * 200 entry, then the 100 entry.
     */
    private void sortRisks(ArrayList<WifiInfo2> threats) {
        Collections.sort(threats, new Comparator<WifiInfo2>() {

            @Override
            public int compare(WifiInfo2 lhs, WifiInfo2 rhs) {
                return compareResults(lhs, rhs);
            }

            public int compareResults(WifiInfo2 lhs, WifiInfo2 rhs) {
                int cmpResult = compareBool(lhs.isConnected(), rhs.isConnected());
                if (cmpResult != 0) {
                    return cmpResult;
                }

                cmpResult = compareBool(lhs.isSecure(), rhs.isSecure());
                if (cmpResult != 0) {
                    return cmpResult;
                }

                cmpResult = new Long(rhs.getTimestamp()).compareTo(new Long(lhs.getTimestamp()));
                if (cmpResult != 0) {
                    return cmpResult;
                }

                return lhs.getSsid().compareTo(rhs.getSsid());
            }
        });
    }

    /**
     * Scan configured networks.
     * 
     * @return the scan result
     */
    private ThreatResult scanConfigs() {
        LogUtils.debug("WifiConfigScanner", "Start scan");
        final ThreatResult result = new ThreatResult();

        Context context = ContextHolder.getContext();
        List<WifiConfiguration> wifiConfigs = null;
        try {
            // An exception here leaves wifiConfigs null, which leads to the empty-result branch
            // below.
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiConfigs = manager.getConfiguredNetworks();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (wifiConfigs == null) {
            result.setPublicList(new ArrayList<WifiInfo2>(0));
            result.setSslList(new ArrayList<WifiInfo2>(0));
            result.setOtherList(new ArrayList<WifiInfo2>(0));
            LogUtils.debug("WifiConfigScanner", "Scan finish because of no config");
            return result;
        }

        // Prepare config map
        final HashMap<String, WifiConfiguration> configsMap = new HashMap<String, WifiConfiguration>(
                wifiConfigs.size());
        String currentKey = "";
        for (WifiConfiguration config : wifiConfigs) {
            // Each key joins the stripped SSID and the security description with an underscore,
            // and a later config with the same key replaces the earlier one. Every key contains an
            // underscore, so the empty currentKey used when no config is CURRENT never matches a
            // key.
            String key = WifiUtils.stripQuotes(config.SSID) + "_"
                    + WifiUtils.describeSecurity(config);
            configsMap.put(key, config);
            if (config.status == WifiConfiguration.Status.CURRENT) {
                currentKey = key;
            }
            LogUtils.debug("WifiConfigScanner", "Find config:" + key);
        }

        // Load from db
        final ArrayList<WifiInfo2> sslErrors = new ArrayList<WifiInfo2>();
        final ArrayList<WifiInfo2> canLogin = new ArrayList<WifiInfo2>();
        final ArrayList<WifiInfo2> publicWifi = new ArrayList<WifiInfo2>();
        final WifiRecordDao dao = WifiRecordDao.getInstance();

        final String currentConfigKey = currentKey;
        dao.queryAll(new CursorListener() {
            @Override
            public void onCursorLoaded(Cursor cursor) {
                try {
                    LogUtils.debug("WifiConfigScanner", "Config recorded in db:" + cursor.getCount());
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            // readRecord receives configsMap, and a null result skips the record.
                            // The record's password is treated as a configsMap key from here on.
                            WifiInfo2 info = dao.readRecord(cursor, configsMap);
                            if (info == null) {
                                continue;
                            }
                            // The connected network is skipped before its key is removed, so it
                            // stays in configsMap, and the later loop skips it by the same
                            // comparison.
                            if (currentConfigKey.equals(info.getPassword())) {
                                LogUtils.debug("WifiConfigScanner", "Skip current wifi config:" + currentConfigKey);
                                continue;
                            }
                            LogUtils.debug("WifiConfigScanner", "match config and record in db:" + info);
                            String key = info.getPassword();
                            // Removing the key marks this config as handled, so the loop over the
                            // remaining configs cannot add it a second time. This holds even for
                            // records dropped as unreachable or login.
                            configsMap.remove(key);
                            int code = info.getNetworkId();
                            if (internetCode == code || loginCode == code) {
                                // do nothing;
                            } else if (sslCode == code) {
                                sslErrors.add(info);
                            } else {
                                if (!WifiUtils.isSecured(info.getConfiguration())) {
                                    publicWifi.add(info);
                                }
                            }
                        }
                    }
                } catch (SQLiteException e) {
                    LogUtils.debug("WifiConfigScanner", "Fail to read db when scanning " + e);
                } finally {
                    // The finally block closes the cursor on success, on SQLiteException and on
                    // any other exception.
                    CursorUtils.close(cursor);
                }
            }
        });

        // Check if there are public config left
        Set<String> keys = configsMap.keySet();
        // The configs still in the map had no usable record. Unsecured ones get the PUBLIC ordinal
        // as their network id, matching how the db entries carry a SafetyLevel ordinal.
        int publicCode = SafetyLevel.PUBLIC.ordinal();
        for (String key : keys) {
            WifiConfiguration config = configsMap.get(key);
            if (!WifiUtils.isSecured(config)) {
                WifiInfo2 info = new WifiNetworkItem(config);
                LogUtils.debug("WifiConfigScanner", "Find public config from system:" + info);
                if (currentKey.equals(info.getPassword())) {
                    LogUtils.debug("WifiConfigScanner", "Skip current wifi config:" + currentKey);
                    continue;
                }
                info.setNetworkId(publicCode);
                publicWifi.add(info);
            }

        }

        sortRisks(publicWifi);
        result.setPublicList(publicWifi);
        sortRisks(sslErrors);
        result.setSslList(sslErrors);
        sortRisks(canLogin);
        result.setOtherList(canLogin);

        // When clearIfFew is true and WifiPrefs.isRiskyWifiCount rejects the count of connected
        // threats, all three lists are emptied in place. The caller then gets an empty result, not
        // null.
        if (clearIfFew && !WifiPrefs.isRiskyWifiCount(result.getThreatCount())) {
            Log.d("WifiConfigScanner", "Clear data because the number of threat is too few");
            result.clear();
        }

        return result;
    }

    /**
     * Instance fields are initialised before the constructor body runs, and so before start, which
     * means the scan thread sees these codes already set.
     */
    final int internetCode = SafetyLevel.INTERNET_NOT_AVAILABLE.ordinal();
    final int loginCode = SafetyLevel.SECONDARY_LOGIN.ordinal();
    final int sslCode = SafetyLevel.SSL_ERROR.ordinal();

    private boolean clearIfFew;

    public void start() {
        scanThread.start();
    }

    /**
     * join makes the scan thread's write to result visible here. An interrupted wait returns null,
     * and if start was never called, join returns at once and result is still null.
     */
    public ThreatResult awaitResult() {
        try {
            scanThread.join();
        } catch (InterruptedException e) {
            return null;
        }
        return result;
    }

    private int compareBool(boolean lhs, boolean rhs) {
        if (lhs == rhs) {
            return 0;
        } else {
            return lhs ? -1 : 1;
        }
    }
}
