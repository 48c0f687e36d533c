package com.special.wifi.lib.antivirus.scan.network.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.special.wifi.antivirus.common.BackgroundTask;
import com.special.wifi.common.safe.bridge.ContextHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Scans every address in the local subnet, reporting each probe result through publishProgress to
 * a weakly held listener.
 */
public class NetworkDiscoveryTask extends BackgroundTask<Void, HostBean, Void> {
    private static final int[] PROBE_PORTS = {139, 445, 22, 80};
    private boolean cancelled;
    private ExecutorService executor;
    private int hostsFound = 0;
    private WeakReference<DiscoveryListener> listenerRef;
    private final int maxParallel;
    private NetworkRange range;
    private PingLatencyProbe settings;
    private SharedPreferences prefs;
    private long startIp = 0;
    private long endIp = 0;
    private long currentIp;
    private int searchDirection;
    private long totalCount = 0;
    private boolean useAdaptiveTimeout;
    private HashSet<String> seenHosts;

    public NetworkDiscoveryTask(DiscoveryListener listener) {
        this.searchDirection = 2;
        this.useAdaptiveTimeout = true;
        this.maxParallel = 5;
        this.seenHosts = new HashSet<>();
        Context context = ContextHolder.getContext();
        this.listenerRef = new WeakReference<>(listener);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.settings = new PingLatencyProbe();
        this.range = new NetworkRange(context);
        this.currentIp = NetworkRange.ipToLong(this.range.localAddress);
        int shift = 32 - this.range.prefixLength;
        if (this.range.prefixLength < 31) {
            // Skip the network and broadcast addresses
            this.startIp = (this.currentIp >> shift << shift) + 1;
            this.endIp = (((1 << shift) - 1) | this.startIp) - 1;
        } else {
            this.startIp = this.currentIp >> shift << shift;
            this.endIp = ((1 << shift) - 1) | this.startIp;
        }
        // The computed bounds are saved so other code can read the scanned range.
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("network_discovery_ip_start", NetworkRange.longToIp(this.startIp));
        editor.putString("network_discovery_ip_end", NetworkRange.longToIp(this.endIp));
        editor.commit();
    }

    private DiscoveryListener getListener() {
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            return this.listenerRef.get();
        }
        return null;
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    // com.special.wifi.antivirus.common.BackgroundTask
    protected void onPreExecute() {
        this.cancelled = false;
        // Note the int cast; the count is also the total passed to onScanStarted and onProgress.
        this.totalCount = (int) ((this.endIp - this.startIp) + 1);
        this.seenHosts.clear();
        DiscoveryListener listener = getListener();
        if (listener != null) {
            listener.onScanStarted(this.totalCount);
        }
    }

    /**
     * The attempt argument is not read. Hosts already reported are skipped, so the two ARP passes
     * never report the same IP twice.
     */
    private void probeArpHosts(int attempt) {
        HashSet<String> arpHosts = ArpTableReader.readArpTable();
        Iterator<String> it = arpHosts.iterator();
        while (it.hasNext()) {
            String ip = it.next();
            if (!this.cancelled && !isSeen(ip)) {
                HostBean host = new HostBean();
                host.ip = ip;
                reportHost(host);
            }
        }
    }

    @Override
    // com.special.wifi.antivirus.common.BackgroundTask
    protected Void doInBackground(Void... voids) {
        // The returned time is discarded.
        System.currentTimeMillis();
        if (getListener() != null) {
            probeArpHosts(1);
            // Two worker threads at minimum priority do all the probing; maxParallel is not used
            // here.
            this.executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
                @Override // java.util.concurrent.ThreadFactory
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setPriority(1);
                    return t;
                }
            });
            // If the local address lies outside the range, addresses are probed in plain ascending
            // order.
            if (this.currentIp > this.endIp || this.currentIp < this.startIp) {
                for (long ip = this.startIp; ip <= this.endIp; ip++) {
                    if (this.cancelled) {
                        break;
                    }
                    String host = NetworkRange.longToIp(ip);
                    if (!isSeen(host)) {
                        submitProbe(host);
                    }
                }
            } else {
                // Probe outwards from the local address, alternating up and down
                String begin = NetworkRange.longToIp(this.startIp);
                if (!isSeen(begin)) {
                    submitProbe(begin);
                }
                long mid = this.currentIp + 1;
                long low = this.currentIp;
                for (long j = this.totalCount - 1; j > 0; j--) {
                    if (this.cancelled) {
                        break;
                    }
                    if (low <= this.startIp) {
                        this.searchDirection = 2;
                    } else if (mid > this.endIp) {
                        this.searchDirection = 1;
                    }
                    if (this.searchDirection == 1) {
                        String lowHost = NetworkRange.longToIp(low);
                        if (!isSeen(lowHost)) {
                            submitProbe(lowHost);
                        }
                        low--;
                        this.searchDirection = 2;
                    } else if (this.searchDirection == 2) {
                        String highHost = NetworkRange.longToIp(mid);
                        if (!isSeen(highHost)) {
                            submitProbe(highHost);
                        }
                        mid++;
                        this.searchDirection = 1;
                    }
                }
            }
            // No new probes are accepted after this. Up to an hour is allowed for queued probes,
            // then they are interrupted.
            this.executor.shutdown();
            try {
                if (!this.executor.awaitTermination(3600L, TimeUnit.SECONDS)) {
                    this.executor.shutdownNow();
                    this.executor.awaitTermination(10L, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                this.executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
            // A second ARP read catches hosts that entered the cache during probing without
            // answering any probe.
            probeArpHosts(2);
        }
        return null;
    }

    private void submitProbe(String host) {
        if (!this.executor.isShutdown()) {
            this.executor.execute(new HostProbe(host));
        }
    }

    private class HostProbe implements Runnable {
        private String address;

        HostProbe(String address) {
            this.address = address;
        }

        @Override // java.lang.Runnable
        public void run() {
            if (NetworkDiscoveryTask.this.cancelled) {
                return;
            }
            HostBean host = new HostBean();
            // This is the timeout in effect when the probe was built, not a measured round trip.
            host.latency = NetworkDiscoveryTask.this.currentTimeout();
            host.ip = this.address;
            try {
                InetAddress addr = InetAddress.getByName(host.ip);
                // While a reference host is set, latency is re-measured whenever the
                // completed-probe count is a multiple of 5.
                if (NetworkDiscoveryTask.this.useAdaptiveTimeout && NetworkDiscoveryTask.this.settings.host != null && NetworkDiscoveryTask.this.hostsFound % 5 == 0) {
                    NetworkDiscoveryTask.this.settings.refreshLatency();
                }
                if (NetworkDiscoveryTask.this.cancelled) {
                    return;
                }
                if (addr.isReachable(NetworkDiscoveryTask.this.currentTimeout())) {
                    NetworkDiscoveryTask.this.reportHost(host);
                    // The first reachable host becomes the reference host for the adaptive
                    // timeout.
                    if (NetworkDiscoveryTask.this.useAdaptiveTimeout && NetworkDiscoveryTask.this.settings.host == null) {
                        NetworkDiscoveryTask.this.settings.host = this.address;
                        NetworkDiscoveryTask.this.settings.refreshLatency();
                        return;
                    }
                    return;
                }
                if (!NetworkDiscoveryTask.this.cancelled) {
                    // Fall back to TCP connects on common ports
                    int portIdx = 0;
                    while (portIdx < NetworkDiscoveryTask.PROBE_PORTS.length) {
                        Socket socket = new Socket();
                        try {
                            socket.bind(null);
                            socket.connect(new InetSocketAddress(this.address, NetworkDiscoveryTask.PROBE_PORTS[portIdx]), NetworkDiscoveryTask.this.currentTimeout());
                            NetworkDiscoveryTask.this.reportHost(host);
                            return;
                        } catch (IOException | IllegalArgumentException e) {
                            portIdx++;
                        } finally {
                            try {
                                socket.close();
                            } catch (Exception ex) {
                            }
                        }
                    }
                    // A null report still advances the progress count for an address that gave no
                    // answer.
                    NetworkDiscoveryTask.this.reportHost(null);
                }
            } catch (IOException e) {
                NetworkDiscoveryTask.this.reportHost(null);
            }
        }
    }

    private synchronized boolean isSeen(String ip) {
        return this.seenHosts.contains(ip);
    }

    private synchronized void reportHost(HostBean host) {
        if (this.cancelled) {
            return;
        }
        // This counts every finished probe and ARP entry, reached or not, so it serves as the
        // progress numerator.
        this.hostsFound++;
        if (host != null) {
            this.seenHosts.add(host.ip);
            if (this.range.localAddress.equals(host.ip)) {
                host.type = 2;
            } else if (this.range.gatewayAddress.equals(host.ip)) {
                host.type = 1;
            }
        }
        publishProgress(new HostBean[]{host});
    }

    /**
     * Uses the measured latency when adaptive mode is on, otherwise a fixed 500 ms.
     */
    private int currentTimeout() {
        return this.useAdaptiveTimeout ? this.settings.latencyMs : 500;
    }

    protected void publishHosts(HostBean... values) {
        DiscoveryListener listener = getListener();
        if (listener != null && !isCancelled()) {
            // A null first value means an unreachable address: progress is reported, but no host.
            if (values != null && values.length > 0 && values[0] != null) {
                listener.onHostFound(values[0]);
            }
            if (this.totalCount > 0) {
                listener.onProgress(this.hostsFound, this.totalCount);
            }
        }
    }

    @Override
    // com.special.wifi.antivirus.common.BackgroundTask
    protected void onPostExecute(Void result) {
        DiscoveryListener listener = getListener();
        if (listener != null) {
            listener.onScanFinished(this.cancelled);
        }
    }

    @Override
    // com.special.wifi.antivirus.common.BackgroundTask
    protected void onCancelled() {
        // Interrupts probes still in flight before notifying the listener.
        if (this.executor != null) {
            synchronized (this.executor) {
                this.executor.shutdownNow();
            }
        }
        DiscoveryListener listener = getListener();
        if (listener != null) {
            listener.onScanFinished(this.cancelled);
        }
        super.onCancelled();
    }

    @Override
    // com.special.wifi.antivirus.common.BackgroundTask
    protected void onProgressUpdate(HostBean... values) {
        publishHosts(values);
    }
}
