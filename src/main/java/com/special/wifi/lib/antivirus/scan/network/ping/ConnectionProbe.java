/*
 * Decides whether the current network reaches the internet, shows a login page, or is cut off, by
 * sending HTTP probes and turning each response into flags on a NetworkCheck. The static
 * checkWithRetryFull picks a probe from the shared probes array and calls its check. check
 * replaces negative timeouts with the 30-second defaults before calling checkOnce. The loop then
 * acts on the result: a login flag returns at once, a disconnect while Wi-Fi stays connected is
 * retried once a second, and a null result moves on to the next probe. Two private probes exist:
 * one expects a 204 reply from a captive-portal server, the other fetches a fixed test file and
 * expects its exact contents.
 */
package com.special.wifi.lib.antivirus.scan.network.ping;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.special.utils.LogUtils;
import com.special.wifi.common.safe.bridge.ContextHolder;
import com.special.wifi.common.wifi.state.WifiStatus.WifiFlag;
import com.special.wifi.lib.antivirus.scan.network.WifiUtils;
import com.special.wifi.lib.antivirus.scan.network.probe.NetworkCheck;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public abstract class ConnectionProbe {

    /**
     * Runs one probe with timeouts in milliseconds. It may return null when the probe cannot start
     * at all, and the retry loop treats that as a reason to move to the next probe.
     */
    public abstract NetworkCheck checkOnce(int connectTimeout, int readTimeout);

    /**
     * Detects a login page by requesting /generate_204: a 204 leaves the result without flags, any
     * other status marks NEED_TO_LOGIN, and an exception marks DISCONNECTED.
     */
    private static class CaptivePortalProbe extends ConnectionProbe {
        CaptivePortalProbe() {
        }

        public NetworkCheck checkOnce(int connectTimeout, int readTimeout) {
            String server = null;
            NetworkCheck result = new NetworkCheck();
            Context ctx = ContextHolder.getContext();
            // The global setting is read only on API 17 and up. On older versions, or if reading
            // it fails, server stays null and the fixed fallback host is used.
            if (Build.VERSION.SDK_INT >= 17) {
                try {
                    server = Settings.Global.getString(ctx.getContentResolver(), "captive_portal_server");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            HttpURLConnection urlConnection = null;
            // The host is resolved here and the request goes to its first IPv4 address as a
            // literal. An unresolvable host, or one with only IPv6 addresses, makes the probe
            // return null instead of a flagged check.
            InetAddress portalAddr = ConnectionProbe.resolveIpv4(TextUtils.isEmpty(server) ? "clients3.google.com" : server);
            if (portalAddr == null) {
                return null;
            }
            try {
                urlConnection = (HttpURLConnection) new URL("http://" + portalAddr.getHostAddress() + "/generate_204").openConnection();
                String redirectUrl;
                try {
                    // Redirects are not followed, so a portal's 302 stays visible to the status
                    // checks below.
                    urlConnection.setInstanceFollowRedirects(false);
                    urlConnection.setConnectTimeout(connectTimeout);
                    urlConnection.setReadTimeout(readTimeout);
                    urlConnection.setUseCaches(false);
                    // The input stream is opened before the status is read. A status for which
                    // opening the stream throws therefore lands in the catch and is reported as
                    // DISCONNECTED, not as a login page.
                    urlConnection.getInputStream();
                    int code = urlConnection.getResponseCode();
                    // 204 means the network reaches the internet without a login page
                    if (code == 204) {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                        return result;
                    }
                    // Only a 302 is followed by hand: the Location target is fetched so the
                    // portal's URL and page body travel with the result. For other non-204 codes
                    // both stay unset.
                    if (code == 302) {
                        redirectUrl = urlConnection.getHeaderField("Location");
                        String body = "";
                        if (!TextUtils.isEmpty(redirectUrl)) {
                            body = WifiUtils.fetchUrl(redirectUrl);
                        }
                        result.setRedirectUrl(redirectUrl);
                        result.setRedirectBody(body);
                    }
                    // Any status other than 204, including 200, is taken as a login page.
                    result.addFlag(WifiFlag.NEED_TO_LOGIN);
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    return result;
                } catch (Exception e) {
                    result.addFlag(WifiFlag.DISCONNECTED);
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    return result;
                }
            } catch (Exception e) {
                result.addFlag(WifiFlag.DISCONNECTED);
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                return result;
            } catch (Throwable th) {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                throw th;
            }
        }
    }

    /**
     * Fetches a fixed test file whose body must be exactly "0\r\n". A redirect or any other
     * content is reported as NEED_TO_LOGIN, and other statuses or errors as DISCONNECTED.
     */
    private static class HttpProbe extends ConnectionProbe {
        private HttpProbe() {
        }

        public NetworkCheck checkOnce(int connectTimeout, int readTimeout) {
            Pair<NetworkCheck, String> result = checkHttpUrlConnection(connectTimeout, readTimeout);
            LogUtils.debug("WiFiProtect", "httpUrlConnection: " + result.first + ", " + result.second);
            // Below API 23 the Apache client is also tried, but its result is only logged; the
            // returned check always comes from the HttpURLConnection attempt.
            if (Build.VERSION.SDK_INT < 23) {
                Pair<NetworkCheck, String> apacheResult = checkApache(connectTimeout, readTimeout);
                LogUtils.debug("WiFiProtect", "apache: " + apacheResult.first + ", " + apacheResult.second);
            }
            return result.first;
        }

        private Pair<NetworkCheck, String> checkApache(int connectTimeout, int readTimeout) {
            NetworkCheck check = new NetworkCheck();
            HttpGet request = new HttpGet("http://img.probe.example/security/speedtest/test");
            DefaultHttpClient client = null;
            try {
                HttpParams httpParameters = request.getParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
                HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
                httpParameters.setParameter("http.protocol.handle-redirects", Boolean.valueOf(false));
                request.setHeader("Accept", "*/*");
                request.setHeader("User-Agent", "kwifi Safari");
                client = new DefaultHttpClient(httpParameters);
                HttpResponse httpResponse = client.execute(request);
                int responseCode = httpResponse.getStatusLine().getStatusCode();
                String httpRespContent;
                if (responseCode == 200) {
                    httpRespContent = EntityUtils.toString(httpResponse.getEntity());
                    // The body must be exactly three characters and equal to "0\r\n". For example,
                    // a 200 carrying an HTML login page fails the length test and is flagged
                    // NEED_TO_LOGIN.
                    if (httpRespContent == null || httpRespContent.length() != 3) {
                        check.addFlag(WifiFlag.NEED_TO_LOGIN);
                        return Pair.create(check, "incorrect file content");
                    } else if (httpRespContent.equals("0\r\n")) {
                        return Pair.create(check, String.valueOf(responseCode));
                    } else {
                        check.addFlag(WifiFlag.NEED_TO_LOGIN);
                        return Pair.create(check, "incorrect file content");
                    }
                } else if (responseCode == 302 || responseCode == 301) {
                    check.addFlag(WifiFlag.NEED_TO_LOGIN);
                    return Pair.create(check, String.valueOf(responseCode));
                } else {
                    check.addFlag(WifiFlag.DISCONNECTED);
                    return Pair.create(check, String.valueOf(responseCode));
                }
            } catch (Exception e) {
                check.addFlag(WifiFlag.DISCONNECTED);
                return Pair.create(check, e.getMessage());
            } finally {
                if (client != null) {
                    // Shutting down the connection manager releases the client's connections on
                    // every path, including errors.
                    client.getConnectionManager().shutdown();
                }
            }
        }

        private Pair<NetworkCheck, String> checkHttpUrlConnection(int connectTimeout, int readTimeout) {
            NetworkCheck check = new NetworkCheck();
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL("http://img.probe.example/security/speedtest/test").openConnection();
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);
                conn.setRequestProperty("http.protocol.handle-redirects", "false");
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("User-Agent", "kwifi Safari");
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    String httpRespContent;
                    // Only one read of up to 32 bytes is made, and the expected body is 3 bytes.
                    // If the body is empty, read returns -1, the String constructor throws, and
                    // the catch reports DISCONNECTED.
                    byte[] buffer = new byte[32];
                    int read = conn.getInputStream().read(buffer);
                    httpRespContent = new String(buffer, 0, read, "UTF-8");
                    if ("0\r\n".equals(httpRespContent)) {
                        return Pair.create(check, String.valueOf(responseCode));
                    }
                    check.addFlag(WifiFlag.NEED_TO_LOGIN);
                    return Pair.create(check, "incorrect file content");
                } else if (responseCode == 302 || responseCode == 301) {
                    check.addFlag(WifiFlag.NEED_TO_LOGIN);
                    return Pair.create(check, String.valueOf(responseCode));
                } else {
                    check.addFlag(WifiFlag.DISCONNECTED);
                    return Pair.create(check, String.valueOf(responseCode));
                }
            } catch (Exception e) {
                check.addFlag(WifiFlag.DISCONNECTED);
                return Pair.create(check, e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Order matters: index 0 is the captive-portal probe and index 1 the test-file probe, and the
     * retry loop indexes into this array.
     */
    private static final ConnectionProbe[] probes = new ConnectionProbe[]{new CaptivePortalProbe(), new HttpProbe()};

    public int getDefaultReadTimeout() {
        return 30000;
    }

    public int getDefaultConnectTimeout() {
        return 30000;
    }

    /**
     * Negative timeouts mean the defaults, so -1 from checkWithRetry becomes 30000 ms for both
     * connect and read. Zero is passed through unchanged, and HttpURLConnection treats it as no
     * timeout.
     */
    public NetworkCheck check(int connectTimeout, int readTimeout) {
        if (connectTimeout < 0) {
            connectTimeout = getDefaultConnectTimeout();
        }
        if (readTimeout < 0) {
            readTimeout = getDefaultReadTimeout();
        }
        return checkOnce(connectTimeout, readTimeout);
    }

    /**
     * Passes -1 for both timeouts so check substitutes the 30-second defaults.
     */
    public static NetworkCheck checkWithRetry(int delay, int retryFor, int testTryCount, boolean strategy) throws InterruptedException {
        return checkWithRetryFull(delay, retryFor, testTryCount, strategy, -1, -1);
    }

    /**
     * delay is waited once before probing. retryFor bounds the loop in milliseconds, counted from
     * after that delay. testTryCount caps the disconnect retries. strategy asks for one more check
     * at the deadline.
     */
    public static NetworkCheck checkWithRetryFull(int delay, int retryFor, int testTryCount, boolean strategy, int connectTimeout, int readTimeout) throws InterruptedException {
        NetworkCheck result = new NetworkCheck();
        // A non-positive try count is rejected before any sleeping or probing happens.
        if (testTryCount <= 0) {
            throw new IllegalArgumentException("testCount should be positive value:" + testTryCount);
        }
        if (delay > 0) {
            Thread.sleep((long) delay);
        }
        long deadline = System.currentTimeMillis() + ((long) retryFor);
        int len = probes.length;
        // Probing starts at the second entry of the probe list
        int probeIdx = 1;
        int tryCount = 0;
        Context ctx = ContextHolder.getContext().getApplicationContext();
        while (probeIdx < len) {
            result = probes[probeIdx].check(connectTimeout, readTimeout);
            // A null result moves to the next probe. If that runs past the end of the array, the
            // loop ends and the null is returned as it is.
            if (result == null) {
                probeIdx++;
            } else if (result.hasFlag(WifiFlag.NEED_TO_LOGIN)) {
                return result;
            } else {
                // A disconnect is retried only while Wi-Fi still reports connected. A disconnect
                // with Wi-Fi down, or a result with neither flag, ends the loop at once.
                if (result.hasFlag(WifiFlag.DISCONNECTED) && WifiUtils.isWifiConnected(ctx)) {
                    tryCount++;
                    // Stops if another one-second wait would pass the deadline or the try budget
                    // is spent. With testTryCount 1 the first disconnect breaks immediately; with
                    // 10 and retryFor 15000, up to 10 checks run about a second apart.
                    if (System.currentTimeMillis() + 1000 > deadline || tryCount >= testTryCount) {
                        break;
                    }
                    Thread.sleep(1000);
                } else {
                    break;
                }
            }
        }
        // With strategy set, the code waits out whatever remains of retryFor and then runs one
        // final check with the same probe, so the answer reflects the network at the deadline. A
        // null from that check becomes a DISCONNECTED check.
        if (strategy && probeIdx < len) {
            long remainTime = deadline - System.currentTimeMillis();
            if (remainTime > 0) {
                Thread.sleep(remainTime);
            }
            result = probes[probeIdx].check(connectTimeout, readTimeout);
            if (result == null) {
                result = new NetworkCheck(WifiFlag.DISCONNECTED);
            }
        }
        return result;
    }

    /**
     * Returns the first IPv4 address in the resolver's order. It returns null when there is none,
     * when the name does not resolve, or when the lookup is forbidden.
     */
    private static InetAddress resolveIpv4(String host) {
        try {
            InetAddress[] addressList = InetAddress.getAllByName(host);
            int len = addressList.length;
            int i = 0;
            while (i < len) {
                if (addressList[i] instanceof Inet4Address) {
                    return addressList[i];
                }
                i++;
            }
            return null;
        } catch (UnknownHostException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
