/*
 * Supplies the device's received-byte count. It prefers TrafficStats.getTotalRxBytes and falls
 * back to parsing the wlan0 or eth0 line of /proc/net/dev when that returns -1 or 0.
 */
package com.special.wifi.lib.speed;

import android.net.TrafficStats;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class TrafficReader {
    /**
     * Reads the received and transmitted byte counts of the first wlan0 or eth0 line
     * in /proc/net/dev; returns {0, 0} when the file cannot be read.
     */
    public static long[] readInterfaceBytes() {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/net/dev"));
            // skip the header line
            bufferedReader.readLine();
            long rxBytes = 0L;
            long txBytes = 0L;
            boolean found = false;
            String readLine;
            while ((readLine = bufferedReader.readLine()) != null) {
                // Only the first matching interface line is parsed; once found is set, later lines
                // are skipped.
                if ((!readLine.contains("wlan0:") && !readLine.contains("eth0:")) || found) {
                    continue;
                }
                // Replacing the colon separates the name from the first count, and empty parts
                // from repeated spaces are skipped. Column 0 is the name, 1 the received bytes and
                // 9 the transmitted bytes; for example, "wlan0: 5000 40 0 0 0 0 0 0 7000 30" gives
                // 5000 and 7000.
                String[] split = readLine.replace(":", " ").trim().split(" ");
                try {
                    int column = 0;
                    for (String part : split) {
                        String trim = part.trim();
                        if (trim.length() <= 0) {
                            continue;
                        }
                        if (column == 1) {
                            rxBytes = Long.parseLong(trim);
                        } else if (column == 9) {
                            txBytes = Long.parseLong(trim);
                            break;
                        }
                        column++;
                    }
                } catch (Exception unused) {
                    break;
                }
                found = true;
            }
            // Returns {0, 0} when no matching line exists.
            return new long[]{rxBytes, txBytes};
        } catch (IOException unused) {
            return new long[]{0, 0};
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static long getRxBytes() {
        long totalRxBytes = TrafficStats.getTotalRxBytes();
        // A value of -1 or 0 from TrafficStats switches to the /proc/net/dev reading, and only its
        // received count is used.
        return (totalRxBytes == -1 || totalRxBytes == 0) ? readInterfaceBytes()[0] : totalRxBytes;
    }
}
