/*
 * Sends one power-saving rules query over HTTP. The request model's JSON is the POST body, and the
 * channel id, key, mcc, language, uuid and version code go in the URL's query string. A 200 reply
 * is parsed as a JSON object and wrapped as a CmResponseProtoJson. Every failure leaves as a
 * BaseException whose code tells its kind, and the connection is disconnected on every path.
 */
package com.alterel.sdk.cmpowercloudsdkjar;

import com.alterel.sdk.cmpowercloudsdkjar.model.CmRequestProtoJson;
import com.alterel.sdk.cmpowercloudsdkjar.model.CmResponseProtoJson;
import com.alterel.sdk.cmtalker.exception.BaseException;
import com.alterel.sdk.cmtalker.model.CmObject;
import com.alterel.utilext.IOUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * Asks the power cloud for the rules of running packages: the request JSON is posted to the
 * query interface ("bsa", or the one given) of the base URL, with the channel, locale, device and
 * version as parameters; the answer is a JSON object with one rule a known package.
 */
public class PowerSavingRulesQuery {
    public static final String DEFAULT_BASE_URL = "http://power.cleancloud.example/";
    public static final String DEFAULT_INTERFACE = "bsa";

    public static CmResponseProtoJson newPowerCloudQuery3(short channelId, String channelKey, short mcc,
                                                          String language, String uuid, String versionCode,
                                                          CmRequestProtoJson request, int connectTimeoutMs,
                                                          int readTimeoutMs, String baseUrl, String queryInterface) {
        if (request == null) {
            throw new BaseException(BaseException.ERR_BAD_REQUEST, "no request");
        }
        // A null or empty base falls back to DEFAULT_BASE_URL, and a missing trailing slash is
        // added, so a base ending in "v2" gives "v2/bsa?c=..." with the default interface.
        String base = baseUrl == null || baseUrl.isEmpty() ? DEFAULT_BASE_URL : baseUrl;
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        String iface = queryInterface == null || queryInterface.isEmpty() ? DEFAULT_INTERFACE : queryInterface;
        HttpURLConnection conn = null;
        try {
            String url = base + iface
                    + "?c=" + channelId
                    + "&k=" + enc(channelKey)
                    + "&mcc=" + mcc
                    + "&l=" + enc(language)
                    + "&u=" + enc(uuid)
                    + "&v=" + enc(versionCode);
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Zero or negative timeouts mean 10000 ms, so a caller passing 0 gets ten seconds
            // rather than the unbounded wait that 0 means to HttpURLConnection.
            conn.setConnectTimeout(connectTimeoutMs > 0 ? connectTimeoutMs : 10000);
            conn.setReadTimeout(readTimeoutMs > 0 ? readTimeoutMs : 10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // The body is the UTF-8 bytes of the request's JSON. The stream is closed before
            // getResponseCode, which completes the request and waits for the status.
            byte[] body = request.getInnerJSONObject().toString().getBytes(StandardCharsets.UTF_8);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            // Any status other than 200, such as 404, is thrown with the status itself as the
            // exception code.
            if (code != 200) {
                throw new BaseException(code, "HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            byte[] reply = IOUtils.readAll(in);
            in.close();
            JSONObject json;
            try {
                json = new JSONObject(new String(reply, "UTF-8"));
            } catch (Exception e) {
                throw new BaseException(BaseException.ERR_BAD_REPLY, "bad reply", e);
            }
            return CmObject.Factory.create(json, CmResponseProtoJson.class);
        } catch (BaseException e) {
            throw e;
        } catch (UnknownHostException e) {
            throw new BaseException(BaseException.ERR_NO_SERVER, "no server", e);
        } catch (SocketTimeoutException e) {
            // A timeout whose message contains "read", in any case, is reported as
            // ERR_READ_TIMEOUT (20005). Any other timeout is reported as ERR_CONNECT_TIMEOUT
            // (20001).
            boolean connected = e.getMessage() != null && e.getMessage().toLowerCase().contains("read");
            throw new BaseException(connected ? BaseException.ERR_READ_TIMEOUT : BaseException.ERR_CONNECT_TIMEOUT,
                    "timeout", e);
        } catch (Exception e) {
            // Remaining exceptions, such as a malformed URL or a failed write, are also reported
            // as ERR_CONNECT_TIMEOUT.
            throw new BaseException(BaseException.ERR_CONNECT_TIMEOUT, "cannot connect", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * A null value becomes an empty parameter. Spaces become "+", so "en US" is sent as "en+US".
     */
    private static String enc(String text) throws Exception {
        return URLEncoder.encode(text == null ? "" : text, "UTF-8");
    }
}
