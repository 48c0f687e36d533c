package com.cm.content.onews.network.request;

import com.android.volley.Response;

import java.util.Map;

/**
 * Raw BaseRequest whose result is the decoded body string, unchanged.
 */
public class GetRequest extends BaseRequest {

    public static class GetRequestBuilder extends BaseRequestBuilder<String, GetRequestBuilder> {

        public GetRequest build() {
            //对 URL 的重新拼装，附加查询参数
            String queryString = buildQueryString(method, params, paramsEncoding);

            // Params go to the request itself as well as into the URL, whatever the method.
            GetRequest request = new GetRequest(this.method,
                    this.url + queryString,
                    this.headers,
                    this.params,
                    this.paramsEncoding,
                    this.shouldCache,
                    this.listener,
                    this.errorListener);
            request.setTag(this.tag);
            // A null builder policy is replaced with a new NewsRetryPolicy. The tag may be null.
            request.setRetryPolicy(this.retryPolicy);

            return request;
        }
    }

    @Override
    protected Object convertBody(String body) {
        return passThrough(body);
    }

    /**
     * @param method         Request method, see {@link com.android.volley.Request.Method}.
     * @param url            The url of the request.
     * @param headers        The headers info of the request.
     * @param params         The params of the request.
     * @param paramsEncoding The encoding of params.
     * @param shouldCache    Whether the response should be cached.
     * @param listener       the listener to pass the response to
     * @param errorListener  Called when there is a Error with the request.
     */
    public GetRequest(int method, String url,
                      Map headers,
                      Map params,
                      String paramsEncoding,
                      Boolean shouldCache, Response.Listener listener,
                      Response.ErrorListener errorListener) {
        super(method, url, headers, params, paramsEncoding, shouldCache, listener, errorListener);
    }

    /**
     * Passes the decoded body through unchanged.
     */
    protected String passThrough(String decodedBody) {
        return decodedBody;
    }
}
