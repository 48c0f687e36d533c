/*
 * Holds the outcome of a Wi-Fi check: a bit set of WifiFlag values, network details, an error code
 * and a done marker.
 */
package com.special.wifi.common.wifi.state;

import android.net.wifi.WifiConfiguration;

import java.util.HashMap;

public class WifiStatus {

    public static enum WifiFlag {
        DISCONNECTED,
        NEED_TO_LOGIN,
        PUBLIC_WIFI,
        SSL_CHEAT,
        /**
         * Value 0 means hasFlag(SAFE) is always false and addFlag(SAFE) changes nothing.
         */
        SAFE(0),
        /**
         * Integer.MIN_VALUE widens to a long with bits 31 to 63 set, clear of the four single-bit
         * flags.
         */
        TEST_STOP(Integer.MIN_VALUE);
        public long flagValue;

        WifiFlag(long flagValue) {
            this.flagValue = flagValue;
        }

        /**
         * Flags without an explicit value take bit 1 << ordinal: DISCONNECTED 1, NEED_TO_LOGIN 2,
         * PUBLIC_WIFI 4, SSL_CHEAT 8.
         */
        WifiFlag() {
            this.flagValue = 1 << (ordinal());
        }
    }

    public boolean hasFlag(final WifiFlag flag) {
        return (statusFlags & flag.flagValue) != 0;
    }

    /**
     * True once any bit is set; adding SAFE alone never makes it true.
     */
    public boolean hasStatus(){
        return statusFlags != 0;
    }

    protected long statusFlags = 0;
    protected WifiConfiguration configuration;


    protected String ssid;
    protected String bssid;
    protected String passphrase;
    protected String identity;
    protected String password;
    protected int networkId = -1;
    protected int errorCode;
    protected boolean connected = false;

    protected final HashMap<Long, String> extras = new HashMap<>();

    protected boolean done = false;

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void addFlag(WifiFlag flagVal) {
        statusFlags |= flagVal.flagValue;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Example: flags 5 give "result: 0x5, DISCONNECTED, PUBLIC_WIFI".
        sb.append("result: 0x").append(Long.toHexString(statusFlags));
        for (WifiStatus.WifiFlag flag : WifiStatus.WifiFlag.values()) {
            if (hasFlag(flag)) {
                sb.append(", ").append(flag.toString());
            }
        }
        return sb.toString();
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isComplete() {
        return done;
    }

    public void markDone() {
        this.done = true;
    }
}
