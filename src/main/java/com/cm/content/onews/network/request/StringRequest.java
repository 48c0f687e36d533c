/*
 * GET request that returns the raw response bytes as one Base64 string rather than decoded text,
 * with Volley's DefaultRetryPolicy rather than NewsRetryPolicy.
 */
package com.cm.content.onews.network.request;

import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

public class StringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    @Override
    protected void deliverResponse(String response) {
        deliverString(response);
    }

    /**
     * 以 Base64 字符串形式返回响应数据的 GET 请求
     *
     * @param url           The url of the request
     * @param listener      The listener for the Base64 encoded response
     * @param errorListener The Error listener for the request
     */
    public StringRequest(String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);

        // The timeout starts at 1000 ms, and each retry adds twice the current value, over up to 2
        // retries, so the attempts wait 1000, 3000 and 9000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(1000, 2, 2f);

        this.setRetryPolicy(retryPolicy);

        this.listener = listener;
    }

    public StringRequest(String url, Response.Listener<String> listener) {
        // With no error listener, a failure is not reported to the caller.
        this(url, listener, null);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // NO_WRAP keeps the output on one line with no newline characters.
            String encoded = Base64.encodeToString(response.data, Base64.NO_WRAP);
            return Response.success(encoded, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Throwable t) {
            return Response.error(new VolleyError("Parse Response Error!", t));
        }
    }

    protected void deliverString(String str) {
        // With a null listener, the result is dropped.
        if (listener != null) {
            listener.onResponse(str);
        }
    }
}
