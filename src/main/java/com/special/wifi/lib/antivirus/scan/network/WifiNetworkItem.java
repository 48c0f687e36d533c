/*
 * Wraps a saved WifiConfiguration as a WifiInfo2, keeping its unquoted SSID, a security
 * description and its BSSID, together with link statistics passed in by the caller. The second
 * constructor derives two flags from those statistics. A network linked at least three times
 * counts as frequently used, and it stays marked only when it is neither frequently used nor
 * whitelisted.
 */
package com.special.wifi.lib.antivirus.scan.network;

import android.net.wifi.WifiConfiguration;

import com.special.wifi.common.wifi.state.WifiInfo2;

public class WifiNetworkItem implements WifiInfo2 {

    private int linkState;
    private boolean freqUsed = false, marked = true, inWhileList = false;
    private long lastTime;
    private int count;
    private String ssid;
    private String key;
    private String bssid;
    private WifiConfiguration configuration;

    /**
     * Leaves the flags at their field defaults: marked true, frequently used and whitelisted
     * false.
     */
    public WifiNetworkItem(WifiConfiguration config) {
        ssid = WifiUtils.stripQuotes(config.SSID);
        key = WifiUtils.describeSecurity(config);
        bssid = config.BSSID;
        configuration = config;
    }

    public WifiNetworkItem(WifiConfiguration config, long time, int state, int linkCount, boolean inWhilteList) {
        this(config);
        lastTime = time;
        linkState = state;
        count = linkCount;
        inWhileList = inWhilteList;
        // Example: a linkCount of 3 sets freqUsed and clears marked, while a linkCount of 2
        // outside the whitelist keeps marked true.
        freqUsed = linkCount >= getLinkStateLimit();
        marked = !(inWhileList || freqUsed);
    }

    @Override
    public boolean isConnected() {
        return marked;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Overwrites marked directly, including the value the constructor derived.
        marked = enabled;
    }

    @Override
    public boolean isSecure() {
        return freqUsed;
    }

    @Override
    public String getPassword() {
        // Joins the SSID and the security description with an underscore.
        return this.ssid + "_" + this.key;
    }

    @Override
    public int getNetworkId() {
        return linkState;
    }

    @Override
    public void setNetworkId(int netId) {
        linkState = netId;
    }

    @Override
    public boolean isHidden() {
        return inWhileList;
    }

    private int getLinkStateLimit() {
        return 3;
    }

    @Override
    public long getTimestamp() {
        return lastTime;
    }

    @Override
    public String getSsid() {
        return ssid;
    }

    @Override
    public String getBssid() {
        return key;
    }

    @Override
    public WifiConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String toString() {
        String str = "";
        str += "key:" + getPassword();
        str += "SSID:" + ssid;
        str += ", BSSID:" + bssid;
        str += ", LinkSate:" + linkState;
        str += ", marked:" + marked;
        str += ", freq used:" + freqUsed;
        str += ", count:" + count;
        str += ", while:" + inWhileList;
        str += ", last time:" + lastTime;
        return str;
    }
}
