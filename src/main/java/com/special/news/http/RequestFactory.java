/*
 * Creates GET requests with 10-second connect and read timeouts. When debug logging is on, it also
 * counts how often each URL is requested and logs each request.
 */
package com.special.news.http;

import android.text.TextUtils;

import com.cm.content.onews.logging.Logger2;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class RequestFactory {
    /**
     * Maps the MD5 hex of a URL to the number of times it was requested; all access is
     * synchronized on the map.
     */
    static Map<String, Integer> requestCounts = new HashMap<String, Integer>();


    public static HttpRequest createRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("url is Empty");
        }

        if (Logger2.debugEnabled) {
            try {
                // The digest uses the platform default charset bytes, and each byte becomes two
                // hex characters, giving a 32-character key.
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(url.getBytes());
                byte[] buff = md.digest();

                if (buff != null) {
                    final char[] HEX_CHAR = "0123456789abcdef".toCharArray();
                    char[] chBuff = new char[buff.length * 2];
                    for (int j = 0; j < buff.length; j++) {
                        chBuff[2 * j] = HEX_CHAR[(buff[j] & 0xF0) >>> 4];
                        chBuff[2 * j + 1] = HEX_CHAR[buff[j] & 0x0F];
                    }

                    String key = new String(chBuff);
                    Integer integer;
                    synchronized (requestCounts) {
                        integer = requestCounts.get(key);
                        if (integer == null) {
                            integer = 0;
                        }

                        integer++;
                        requestCounts.put(key, integer);
                    }

                    Logger2.logHttp(
                            String.format("HTTP GET: [%s/%d]  %s", key, integer, url));
                }
            } catch (Exception e) {
                // don't log
            }
        }

        // Timeouts are in milliseconds; setting them opens the lazy connection right away.
        return HttpRequest.get(url).connectTimeout(10000).readTimeout(10000);
    }
}
