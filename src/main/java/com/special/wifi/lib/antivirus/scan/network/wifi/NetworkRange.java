package com.special.wifi.lib.antivirus.scan.network.wifi;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi subnet this device is on: its own address, the gateway and the prefix length, read
 * from the DHCP lease.
 */
public class NetworkRange {
    public String localAddress = "0.0.0.0";
    public String gatewayAddress = "0.0.0.0";
    public int prefixLength = 24;

    public NetworkRange(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wifiManager.getDhcpInfo();
            if (dhcp == null) {
                return;
            }
            // DhcpInfo keeps addresses in network byte order read as a little-endian int
            localAddress = intToIp(dhcp.ipAddress);
            gatewayAddress = intToIp(dhcp.gateway);
            if (dhcp.netmask != 0) {
                prefixLength = Integer.bitCount(dhcp.netmask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String intToIp(int address) {
        return (address & 0xff) + "." + ((address >> 8) & 0xff) + "." + ((address >> 16) & 0xff) + "." + ((address >>> 24) & 0xff);
    }

    /**
     * "192.168.1.10" gives 3232235786; anything that is not a dotted IPv4 address gives 0.
     */
    public static long ipToLong(String ip) {
        try {
            String[] parts = ip.split("\\.");
            if (parts.length != 4) {
                return 0;
            }
            long value = 0;
            for (String part : parts) {
                value = (value << 8) | (Integer.parseInt(part) & 0xff);
            }
            return value;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String longToIp(long ip) {
        return ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 8) & 0xff) + "." + (ip & 0xff);
    }
}
