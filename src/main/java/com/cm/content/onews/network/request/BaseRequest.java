package com.cm.content.onews.network.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 将 body 解码为字符串后再转换为结果的 Request
 */
public abstract class BaseRequest<T> extends ParamsRequest<T> {

    public BaseRequest(int method, String url,
                       Map<String, Object> headers,
                       Map<String, Object> params,
                       String paramsEncoding,
                       Boolean shouldCache,
                       Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, headers, params, paramsEncoding, shouldCache, listener, errorListener);
    }

    /**
     * Decoding always runs before convertBody. Only a VolleyError from convertBody becomes an
     * error response; any other exception leaves this method.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        final String body = decodeBody(response);
        T parsedData = null;

        try {
            parsedData = convertBody(body);
            return Response.success(parsedData, HttpHeaderParser.parseCacheHeaders(response));
        } catch (VolleyError e) {
            return Response.error(e);
        }
    }

    /**
     * 获取字符串形式的 body
     */
    protected String decodeBody(NetworkResponse response) {
        // Tries the charset named in the response headers, falling back to getParamsEncoding(). If that
        // name is unsupported, tries getParamsEncoding() alone, then the platform default, so a bad charset
        // name never fails the request.
        String body;
        try {
            body = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, getParamsEncoding()));
        } catch (UnsupportedEncodingException e) {
            try {
                body = new String(response.data,
                        getParamsEncoding());
            } catch (UnsupportedEncodingException e1) {
                body = new String(response.data);
            }
        }
        return body;
    }

    /**
     * 实现类需要实现，将 String 形式的 body 转换为结果
     */
    protected abstract T convertBody(String body) throws VolleyError;

    protected static abstract class BaseRequestBuilder<T, B extends BaseRequestBuilder> extends ParamsRequest.RequestBuilder<T, B> {

    }

}
