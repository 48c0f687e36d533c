/*
 * Estimates network latency to a host by running the system ping binary and parsing the summary
 * line of its output, falling back to a timed InetAddress reachability check only if running or
 * reading the command throws. refreshLatency scales a positive result into the public latencyMs
 * field, which keeps its previous value (500 at start) whenever pingHost returns 0. The public
 * host field must be set before refreshLatency is called.
 */
package com.special.wifi.lib.antivirus.scan.network.wifi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingLatencyProbe {

    private final int timeoutMs = 2500;
    private final String pingCommand = "/system/bin/ping -A -q -n -w 3 -W 2 -c 3 ";  ;
    /**
     * Matched against the whole line; group 1 captures the third slash-separated figure, the max
     * of min/avg/max/mdev, which pingHost truncates to an int.
     */
    private final String rttRegex = "^rtt min\\/avg\\/max\\/mdev = [0-9\\.]+\\/[0-9\\.]+\\/([0-9\\.]+)\\/[0-9\\.]+ ms.*";

    public String host = null;
    private String line;
    private Pattern pattern = Pattern.compile(rttRegex);
    public  int latencyMs = 500;

    /**
     * Scan to update the latency.
     */
    public void refreshLatency() {
        int latency = pingHost(host);
        if (latency > 0) {
            // Short latencies get the larger multiplier: 40 ms gives 400, 300 ms gives 1500, and
            // 600 ms gives 3000, which the cap lowers to 2500.
            latencyMs = latency > 100 ? latency * 5 : latency * 10;
            if (latencyMs > 2500) {
                latencyMs = 2500;
            }
        }
    }

    private int pingHost(String host) {
        BufferedReader stream = null;

        try {
            // Use ping command first
            Process process = Runtime.getRuntime().exec(pingCommand+host);
            stream = new BufferedReader(new InputStreamReader(process.getInputStream()), 512);

            while ((line = stream.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.matches()) {
                    stream.close();
                    return (int)Float.parseFloat(matcher.group(1));
                }
            }
            stream.close();
            // No RTT line in the ping output: keep the current latency
            return 0;
        }
        catch (Exception e) {
            // Ping approach failed, do nothing
        }

        // If ping approach fails, try the InetAddress approach.
        try {
            // Only reached after an exception above; a ping run whose output had no RTT line has
            // already returned 0. A reachable host measured at under 1 ms also yields 0, so
            // latencyMs is left unchanged.
            long start = System.nanoTime();
            if (InetAddress.getByName(host).isReachable(timeoutMs))
            {
                return (int)((System.nanoTime() - start) / 1000000L);
            }
        }
        catch (Exception e) {
            // InetAddress approach failed, do nothing
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException e) {
            }
        }

        return 0;
    }
}
