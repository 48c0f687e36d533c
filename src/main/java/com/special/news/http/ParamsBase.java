package com.special.news.http;

import android.net.Uri;

import com.special.news.callback.LoadToken;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query of one news server request: the common SDK keys (named as in the report form of
 * BaseNewsRequest) and the per-request ones, joined after baseUrl + path.
 */
public class ParamsBase implements LoadToken {
    protected String baseUrl = "";
    protected String path = "";
    protected Map<String, String> params = new LinkedHashMap<String, String>();

    /**
     * A null value leaves the key out.
     */
    public void put(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public void setAppKey(String appKey) {
        put("aid", appKey);
    }

    public void setProductId(String productId) {
        put("nmnc", productId);
    }

    public void setChannelId(String channelId) {
        put("net", channelId);
    }

    public void setVendor(String vendor) {
        put("brand", vendor);
    }

    public void setType(String type) {
        put("ch", type);
    }

    public void setLocale(String locale) {
        put("lan", locale);
    }

    public void setPlatform(String platform) {
        put("pf", platform);
    }

    public void setLanguage(String language) {
        put("app_lan", language);
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getUrl() {
        return build();
    }

    /**
     * baseUrl + path + "k=v&k=v..." with the values URL-encoded; the paths end in "?".
     */
    public String build() {
        StringBuilder url = new StringBuilder();
        url.append(baseUrl == null ? "" : baseUrl).append(path == null ? "" : path);
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                url.append('&');
            }
            first = false;
            url.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return url.toString();
    }
}
