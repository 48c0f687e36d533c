package com.special.wifi.lib.antivirus.scan.network.wifi;

import com.special.utils.LogUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;

public class ArpTableReader {
    /**
     * Returns the IPs in the kernel ARP cache, or an empty set if the file cannot be read.
     */
    public static HashSet<String> readArpTable() {
        HashSet<String> result = new HashSet<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/arp"), 8192);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                String[] parts = line.split("[ ]+");
                int len = parts.length;
                // Skips the header row (its first column is "IP"), short lines and incomplete
                // entries whose hardware address (fourth column) is all zeros.
                if (len >= 4 && !parts[0].matches("IP") && !"00:00:00:00:00:00".equals(parts[3])) {
                    String ipAddress = parts[0];
                    result.add(ipAddress);
                }
            }
        } catch (IOException ex) {
            LogUtils.debug("NetworkDiscovery", "Can't open/read file ARP: " + ex.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }
}
