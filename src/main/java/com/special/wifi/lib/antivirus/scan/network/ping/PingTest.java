/*
 * Measures latency and packet loss by launching the system ping binary several times against
 * configured hosts and parsing each run's output. runTask marks both items as in progress.
 * runPings then starts one single-packet ping per interval, rotating across hosts, and afterwards
 * reads each process in launch order, tallying the latencies into a PingStats. The stats and the
 * loss rate go into one ResultBundle that is reported for both items. The pings overlap in time,
 * because all of them are started before any output is read.
 */
package com.special.wifi.lib.antivirus.scan.network.ping;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.utils.LogUtils;
import com.special.utils.NetworkUtils;
import com.special.wifi.lib.antivirus.scan.network.probe.NetworkCheck;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

/**
 * Get latency from ping result and calculate packet loss rate.
 */
public class PingTest extends NetworkTask {

    private final static boolean DEBUG = false;

    /**
     * Reads a comma-separated host list from cloud config and trims spaces around the commas, so
     * "a.example , b.example" yields two hosts. Without a configured value, the single built-in
     * host is used.
     */
    private String[] getPingUrls() {
        String[] urls = {"img.pinghost.example"};
        String urlString = CloudConfig.getStringValue(9,
                "wifi", "ping_test_urls", null);
        if (urlString != null) {
            urls = urlString.split("\\s*,\\s*");
        }
        return urls;
    }

    public PingTest() {
        super("wifi_protect_ping", 2);
    }

    /**
     * Item id 1 maps to latency and id 2 to packet loss; any other id falls back to latency.
     */
    @Override
    protected TaskType getTaskType(int itemId) {
        switch (itemId) {
            case 1:
                return TaskType.PING_LATENCY;
            case 2:
                return TaskType.PACKET_LOSS;
            default:
                return TaskType.PING_LATENCY;
        }
    }

    @Override
    protected NetworkCheck runTask(TaskProgress monitor) {
        NetworkCheck networkCheck = new NetworkCheck();

        ResultBundle result = new ResultBundle();
        // ping
        // report begin scanning
        monitor.reportProgress(1, null);
        monitor.reportProgress(2, null);

        PingStats pingStats = runPings(10, 500, 1, 512);

        // A zero total means no ping gave a usable latency, so both items get status 3 with an
        // empty bundle. Otherwise both get status 2 and share the same bundle, which holds the
        // stats object and the loss rate.
        if (pingStats.getLatencyTotal() > 0) {
            result.putObject(TaskType.PING_LATENCY.toString(), pingStats);
            result.putDouble(TaskType.PACKET_LOSS.toString(), pingStats.getLossRate());
            monitor.reportResult(1, 2, result);
            monitor.reportResult(2, 2, result);
        } else {
            LogUtils.debug("WiFiProtect", "Fail to get ping result");
            monitor.reportResult(1, 3, result);
            monitor.reportResult(2, 3, result);
        }

        return networkCheck;
    }

    /**
     * Starts count pings spaced interval ms apart, then reads them back in launch order. With
     * three hosts and count 10, the hosts used are 0,1,2,0,1,2,0,1,2,0. A command that fails to
     * start is skipped and not counted, so testCount equals the number of launched processes.
     */
    private PingStats runPings(int count, int interval, /* milliseconds */
                               int timeoutSec, int packageSize /* bytes */) {
        // Command - ping -c 1 -W <second:timeoutSec> <host_ip>
        String[] cmds = buildPingCommands(timeoutSec, packageSize);
        int cmdCount = cmds.length;

        // sent ping queries
        ArrayList<Process> processes = new ArrayList<>(count);
        ArrayList<String> cmdList = new ArrayList<>(count);

        int c = 0, i = 0;
        do {
            if (i >= cmdCount) {
                i = 0;
            }

            String cmdString = cmds[i++]; // rotating hosts
            Process process = startProcess(cmdString);
            if (process != null) {
                processes.add(process);
                cmdList.add(cmdString);
            }


            // There is no sleep after the last ping. An interrupt restores the thread's interrupt
            // flag and stops further launches, while pings already started are still read.
            c++;
            if (c >= count) {
                break;
            }
            try { // wait for a while before next ping.
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }

        } while (c < count);

        int processCount = processes.size();

        double maxLatency = NetworkUtils.defaultSignal;
        double latencyTotal = 0;
        int lostCount = 0;

        for (int j = 0; j < processCount; j++) {
            Process process = processes.get(j);

            // Blocks until this ping exits. A negative latency counts as a lost packet and adds
            // nothing to the total or the maximum.
            double latency = readPingLatency(process); // latency

            LogUtils.debug("WiFiProtect", "cmd:" + cmdList.get(j) +
                    ", latency:" + latency);

            if (latency >= 0) {
                latencyTotal += latency;
                if (maxLatency < latency) {
                    maxLatency = latency;
                }
            } else {
                lostCount++;
            }
            process.destroy();

        }

        PingStats pingStats = new PingStats(processCount, lostCount, latencyTotal, maxLatency);
        LogUtils.debug("WiFiProtect", "result - " + pingStats);

        return pingStats;
    }

    /**
     * Read output of process
     */
    private float readPingLatency(Process process) {
        // Reads stdout until end of stream, which only comes once ping exits, so this waits up to
        // the -W timeout. A read error returns NetworkUtils.defaultSignal instead of parsing the
        // output.
        InputStream inputStream = process.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        char[] buffer = new char[4096];
        StringBuilder output = new StringBuilder();
        int len;
        try {
            while ((len = reader.read(buffer)) > 0) {
                output.append(buffer, 0, len);
            }
        } catch (IOException e) {
            LogUtils.debug("WiFiProtect", "fail to get ping result " + e);
            return NetworkUtils.defaultSignal;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        process.destroy();

        LogUtils.debug("WiFiProtect", "ping output:" + output);

        // The whole output text goes to NetworkUtils.parseSignalStrength, and its result is used
        // as this ping's latency.
        return NetworkUtils.parseSignalStrength(output.toString()); // latency
    }

    /**
     * Builds one command per host, starting at a random host, so runs do not always begin with the
     * same one. With hosts [a,b,c] and a random start of 2, the order is c, a, b. Each command
     * sends one packet of packageSize bytes and waits at most timeoutSec seconds.
     */
    private String[] buildPingCommands(int timeoutSec, int packageSize) {
        String prefix = String.format("/system/bin/ping -c 1 -W %d -s %d ", timeoutSec, packageSize);

        String[] urls = getPingUrls(); // rotating hosts
        int hostCount = urls.length;

        // random host as starting point, then rotate through the list
        Random rand = new Random();
        int rotatedHost = rand.nextInt(hostCount);

        String[] commands = new String[hostCount];
        for (int i = 0; i < hostCount; i++, rotatedHost++) {
            if (rotatedHost >= hostCount) {
                rotatedHost = 0;
            }

            commands[i] = prefix + urls[rotatedHost];
        }

        return commands;
    }

    /**
     * Returns null when exec fails; runPings then leaves this ping out of the tally.
     */
    private Process startProcess(String command) {
        LogUtils.debug("WiFiProtect", "run cmd:" + command);

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            LogUtils.debug("WiFiProtect", "Fail to ping, cmd:" + command + e);
        }

        return process;
    }

}
