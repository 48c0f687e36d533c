/*
 * Base Volley request that holds headers and params as Object-valued maps, turns them into strings
 * when Volley asks for them, and hands parsed results to one listener. The constructor always
 * installs a retry policy, because setRetryPolicy replaces null with a NewsRetryPolicy.
 * getCacheKey adds the method and params to the key, so one URL can cache several answers. The
 * nested RequestBuilder holds the same settings for subclasses, and its buildQueryString and
 * encodeParams turn params into a URL query for methods other than 1 and 2.
 */
package com.cm.content.onews.network.request;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.cm.content.onews.network.http.retry.NewsRetryPolicy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ParamsRequest<T> extends Request<T> {

    /**
     * 参数默认字符集
     */
    private String paramsEncoding;

    /**
     * 返回数据的处理 listener
     */
    private Response.Listener<T> listener;

    /**
     * 参数
     */
    private Map<String, Object> params;

    /**
     * 请求头参数
     */
    private Map<String, Object> headers;

    public ParamsRequest(int method, String url,
                         Map<String, Object> headers,
                         Map<String, Object> params,
                         String paramsEncoding,
                         Boolean shouldCache,
                         Response.Listener<T> listener,
                         Response.ErrorListener errorListener) {

        super(method, url, errorListener);
        this.headers = headers;
        this.params = params;
        this.paramsEncoding = paramsEncoding;
        // A null shouldCache leaves setShouldCache uncalled.
        if (shouldCache != null) {
            // Otherwise the Request default for shouldCache stays in place.
            setShouldCache(shouldCache);
        }

        // With null, a fresh NewsRetryPolicy is installed. Its defaults (5000 ms, 1 retry,
        // multiplier 1.0) allow two attempts, the second with a 10000 ms timeout. A builder such
        // as GetRequestBuilder may replace it afterwards.
        setRetryPolicy(null);

        this.listener = listener;
    }

    /**
     * 设置重试策略，返回 ParamsRequest；传入 null 时使用默认的重试策略
     */
    @Override
    public ParamsRequest<?> setRetryPolicy(RetryPolicy retryPolicy) {

        // Each null gets its own instance, because the policy's retry count and timeout change as
        // this request retries.
        if (retryPolicy != null)
            super.setRetryPolicy(retryPolicy);
        else {
            //没有设置的情况下，使用默认的重试策略
            super.setRetryPolicy(new NewsRetryPolicy());
        }

        return this;
    }

    /**
     * Appends getMethod() and the hash of the stringified params to super.getCacheKey(), so the same URL
     * with different params gives different keys. If the params step throws, the key simply lacks
     * that part.
     */
    @Override
    public String getCacheKey() {
        // Example: a base key U, method 0 and params {a=1} give U + "0" + the hash of {a=1}. Equal
        // param contents give equal hashes, because getParams builds a new HashMap from the same
        // entries.
        StringBuilder cacheKeyBuilder = new StringBuilder();
        cacheKeyBuilder.append(super.getCacheKey());
        cacheKeyBuilder.append(getMethod());
        try {
            cacheKeyBuilder.append(getParams().hashCode());
        } catch (Exception e) {
        }
        return cacheKeyBuilder.toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        return stringifyMap(headers);
    }

    @Override
    protected Map<String, String> getParams() {
        return stringifyMap(params);
    }

    @Override
    protected String getParamsEncoding() {
        // A null or empty paramsEncoding falls back to UTF-8. BaseRequest.decodeBody reads this
        // value too.
        if (!TextUtils.isEmpty(paramsEncoding)) {
            return paramsEncoding;
        }
        return "UTF-8";
    }

    @Override
    protected void deliverResponse(T response) {
        // listener is called without a null check, so every request that reaches delivery needs
        // one.
        listener.onResponse(response);
    }

    private static Map<String, String> stringifyMap(Map<String, Object> originMap) {
        if (originMap == null || originMap.isEmpty()) {
            // Null or empty input yields the immutable empty map.
            return Collections.emptyMap();
        }
        Map<String, String> stringedMap = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry : originMap.entrySet()) {
            // Entries with a null or empty key are skipped, and String.valueOf turns a null value
            // into the text "null". Headers and params follow the same rules.
            if (!TextUtils.isEmpty(entry.getKey()))
                stringedMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return stringedMap;
    }


    /**
     * 可拓展的构造者模式
     *
     * @param <T>
     * @param <B>
     */
    public static abstract class RequestBuilder<T, B extends RequestBuilder> {

        /**
         * Only method, url, params and listener have setters in this class. The other fields stay
         * 0 or null unless a subclass assigns them.
         */
        protected int method;
        protected String url;
        protected Map<String, Object> headers;
        protected Map<String, Object> params;
        protected String paramsEncoding;
        protected Boolean shouldCache;
        protected Object tag;
        protected RetryPolicy retryPolicy;
        protected Response.Listener<T> listener;
        protected Response.ErrorListener errorListener;

        public B setMethod(int method) {
            this.method = method;
            // The unchecked cast returns the concrete builder type, so chained calls keep the
            // subclass's methods.
            return (B) this;
        }

        public B setUrl(String url) {
            this.url = url;
            return (B) this;
        }

        public B setParams(Map<String, Object> params) {
            this.params = params;
            return (B) this;
        }

        public B setListener(Response.Listener<T> listener) {
            this.listener = listener;
            return (B) this;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Builder{");
            sb.append("mMethod=").append(method);
            sb.append(", mUrl='").append(url).append('\'');
            sb.append(", mHeaders=").append(headers);
            sb.append(", mParams=").append(params);
            sb.append(", mParamsEncoding='").append(paramsEncoding).append('\'');
            sb.append(", mShouldCache=").append(shouldCache);
            sb.append(", mTag=").append(tag);
            sb.append(", mRetryPolicy=").append(retryPolicy);
            sb.append(", mListener=").append(listener);
            sb.append(", mErrorListener=").append(errorListener);
            sb.append('}');
            return sb.toString();
        }

        /**
         * 组合 URL 参数
         *
         * @param params  参数对象
         * @param charset 参数编码
         * @return 组合好的 URL 参数字符串，每个参数后带 ’&‘
         */
        protected String encodeParams(Map<String, Object> params, String charset) {
            // Example with UTF-8 and {q=a b, n=2} in that iteration order: "q=a+b&n=2&". The order
            // follows the map's iteration order, and every pair, including the last, ends with
            // '&'.
            StringBuilder result = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    if (!TextUtils.isEmpty(param.getKey())) {
                        try {
                            result.append(URLEncoder.encode(param.getKey(), charset))
                                    .append('=')
                                    .append(URLEncoder.encode(String.valueOf(param.getValue()), charset))
                                    .append('&');
                        } catch (UnsupportedEncodingException e) {
                            // An unknown charset name fails the build with an unchecked exception,
                            // so no partial query is produced.
                            throw new RuntimeException("Encoding not supported: " + charset, e);
                        }
                    }
                }
            }
            return result.toString();
        }

        protected String buildQueryString(int method, Map<String, Object> paramsMap, String charset) {
            String queryString = "";
            // 1 and 2 are Volley's Request.Method.POST and PUT, whose params go into the body
            // through getParams.
            if (1 == method || 2 == method) {
                //method 为 1 或 2 时不在 URL 上拼接参数
            } else {
                if (paramsMap != null && paramsMap.size() > 0) {
                    // Example: method 0 with {id=7} gives "?id=7&", which GetRequestBuilder
                    // appends to the URL. Null or empty params give "" and leave the URL
                    // unchanged.
                    queryString = "?";
                    //参数使用指定的参数编码进行编码，未指定时使用 UTF-8
                    queryString += !TextUtils.isEmpty(charset) ? encodeParams(paramsMap, charset) : encodeParams(paramsMap, "UTF-8");
                }
            }
            return queryString;
        }
    }
}
