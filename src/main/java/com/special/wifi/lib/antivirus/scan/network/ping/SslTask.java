/*
 * Checks whether HTTPS connections to a fixed host list succeed with certificate and host name
 * checks intact, and flags SSL_CHEAT when one fails. runTask walks the hosts and stops at the
 * first failure. testSslHost makes one GET per host and sorts the outcome by exception type and by
 * whether the wrapped host name verifier rejected the host.
 */
package com.special.wifi.lib.antivirus.scan.network.ping;

import android.util.Log;

import com.special.wifi.common.wifi.state.WifiStatus.WifiFlag;
import com.special.wifi.lib.antivirus.scan.network.probe.NetworkCheck;

import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public class SslTask extends NetworkTask {
    /**
     * One host is listed, and runTask tests the list in order.
     */
    private final String[] HOSTS = new String[]{"www.baidu.com"};

    public SslTask() {
        super("wifi_protect_ssl_attack", 1);
    }

    public NetworkCheck runTask(TaskProgress progress) {
        progress.reportProgress(0, null);
        NetworkCheck check = new NetworkCheck();
        int len = this.HOSTS.length;
        long start = System.currentTimeMillis();
        boolean success = true;
        for (int i = 0; i < len; i++) {
            // i stays below len, so the modulo leaves the index unchanged.
            success = testSslHost(this.HOSTS[i % len]);
            if (!success) {
                break;
            }
        }
        Log.d("WiFiProtect", "ssl test: " + (System.currentTimeMillis() - start) + "ms, pass:" + success);
        // success stays true only if every host passed; with an empty list the loop never runs and
        // the scan counts as passing.
        if (success) {
            progress.reportResult(0, 2, null);
        } else {
            check.addFlag(WifiFlag.SSL_CHEAT);
            progress.reportResult(0, 3, null);
        }
        return check;
    }

    private boolean testSslHost(String host) {
        HttpsURLConnection con = null;
        // A one-element array lets the anonymous verifier write back its verdict. It starts true
        // so that a failure before verification is not blamed on the host name.
        final boolean[] verifyHost = new boolean[]{true};
        boolean result = false;
        try {
            URL url = new URL("https://" + host);
            Log.d("WiFiProtect", "test SSL: " + url.toString());
            con = (HttpsURLConnection) url.openConnection();
            // Each host gets 5 s to connect and 5 s to read.
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setRequestMethod("GET");
            final HostnameVerifier hv = con.getHostnameVerifier();
            // Wraps the default verifier to remember whether the host name check passed
            con.getClass().getMethod("setHostnameVerifier", new Class[]{HostnameVerifier.class}).invoke(con, new Object[]{new HostnameVerifier() {
                public boolean verify(String varHost, SSLSession session) {
                    // The default verifier still decides; the wrapper only records its answer and
                    // returns it.
                    verifyHost[0] = hv.verify(varHost, session);
                    Log.d("WiFiProtect", "verify host:" + verifyHost[0]);
                    return verifyHost[0];
                }
            }});
            // Any HTTP status counts as a pass, since only getting a response matters here.
            con.getResponseCode();
            if (con != null) {
                con.disconnect();
            }
            result = true;
        } catch (SSLException e) {
            String msg = e.getMessage();
            Log.d("WiFiProtect", "test SSL failed1: " + msg);
            if (con != null) {
                con.disconnect();
            }
        } catch (Exception e) {
            // Other exceptions fail the host only if the verifier rejected its name. Otherwise
            // they are taken as ordinary network errors, for example a timeout, and the host
            // passes.
            if (!verifyHost[0]) {
                Log.d("WiFiProtect", "test SSL failed2: " + e.getMessage());
                if (con != null) {
                    con.disconnect();
                }
            } else {
                Log.d("WiFiProtect", "test SSL exception: " + e.getMessage(), e);
                result = true;
                if (con != null) {
                    con.disconnect();
                }
            }
        } catch (Throwable th) {
            if (con != null) {
                con.disconnect();
            }
            throw th;
        }
        return result;
    }

    protected TaskType getTaskType(int subtaskId) {
        return TaskType.SSL;
    }
}
