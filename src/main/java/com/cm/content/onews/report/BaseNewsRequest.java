/*
 * Defines a request template whose subclasses supply the URL, the HTTP method and the parameter
 * map for a Region2. The no-argument overloads always pass OVERSEAS. It also keeps one
 * process-wide map of device and SDK parameters. Fixed values are filled once on first use, while
 * network, app language and uuid are rewritten under a shared lock on every getCommonParams call.
 * Subclasses merge that map into each request they build.
 */
package com.cm.content.onews.report;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cm.content.onews.icon.DeviceInfo;
import com.cm.content.onews.network.NetworkType;
import com.special.news.channel.AppEnvUtils;
import com.special.news.config.NewsSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseNewsRequest {

    /**
     * Monitor for getCommonParams; the zero-length array serves only as a lock object.
     */
    private final static byte[] lock = new byte[0];
    /**
     * Created lazily and reused for the process lifetime. getCommonParams hands out this very
     * instance, and DefaultNewsRequest copies it with putAll instead of changing it.
     */
    private static Map<String, Object> commonParams;
    private static final Region2 defaultRegion = Region2.OVERSEAS;

    // ////////////////////////////////// abstract methods
    /**
     * 拼接URL
     */
    protected abstract String getUrl(@NonNull Region2 region);

    /**
     * 构建请求参数
     *
     * @param region  根据区域生成参数
     */
    protected abstract Map<String, Object> buildParams(@NonNull Region2 region, @NonNull Context context,
                                                       Map<String, Object> params, Map<String, List<JsonBodyProvider>> bodies);

    /**
     * 指定请求方式，如Get,Post
     */
    protected abstract HttpMethod getHttpMethod(@NonNull Region2 region);

    protected String getUrl() {
        return getUrl(defaultRegion);
    }

    protected HttpMethod getHttpMethod() {
        return getHttpMethod(defaultRegion);
    }

    protected Map<String, Object> buildParams(@NonNull Context context, Map<String, Object> params,
                                              Map<String, List<JsonBodyProvider>> bodies) {
        return buildParams(defaultRegion, context, params, bodies);
    }

    // /////////////////////////////////// common params
    protected static Map<String, Object> getCommonParams(Context context) {
        synchronized (lock) {
            // Static values are read only on the first call, so the context passed then is the one
            // used for locale, Android id and SIM values.
            if (commonParams == null) {
                commonParams = createCommonParams(context);
            }
            // Runs on every call so that network type, app language and uuid reflect the moment of
            // the request.
            addDynamicParams(context);
            return commonParams;
        }
    }

    private static HashMap<String, Object> createCommonParams(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        Context appContext = AppEnvUtils.getAppContext();

        params.put("v", String.valueOf(4));
        params.put("pid", NewsSdk.instance.getExtra());
        params.put("ch", NewsSdk.instance.getCount2());
        params.put("pf", "android");
        params.put("lan", DeviceInfo.getLocale(context));
        params.put("aid", DeviceInfo.getAndroidId(context));
        params.put("brand", DeviceInfo.getBrand());
        params.put("model", DeviceInfo.getModel());
        params.put("osv", DeviceInfo.getOsVersion());
        // App version is read through the application context from AppEnvUtils rather than through
        // the context argument.
        params.put("appv", DeviceInfo.getAppVersion(appContext));
        params.put("mcc", DeviceInfo.getSimMcc(context));
        params.put("mnc", DeviceInfo.getSimMnc(context));
        params.put("nmcc", DeviceInfo.getNetworkMcc(context));
        params.put("nmnc", DeviceInfo.getNetworkMnc(context));

        return params;
    }

    private static void addDynamicParams(Context context) {
        if (commonParams != null) {
            commonParams.put("net", NetworkType.getNetworkName(context));
            commonParams.put("app_lan", NewsSdk.instance.getLanguage());

            // The uuid key is added only when the value is non-empty, and nothing removes it, so a
            // value set earlier stays in the map if a later read is empty.
            String uuid = NewsSdk.instance.getLegacyBaseUrl();
            if (!TextUtils.isEmpty(uuid)) {
                commonParams.put("uuid", uuid);
            }
        }
    }


    protected enum Region2 {
        DOMESTIC, OVERSEAS
    }


    /**
     * NewsRequestBuilder passes each constant's int code to the sender: GET is 0 and POST is 1.
     */
    protected enum HttpMethod {
        GET(0), POST(1);
        private int code;

        HttpMethod(int code) {
            setCode(code);
        }

        public int getCode() {
            return code;
        }

        private void setCode(int code) {
            this.code = code;
        }
    }
}
