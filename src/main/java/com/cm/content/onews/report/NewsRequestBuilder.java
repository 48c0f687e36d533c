/*
 * Collects query parameters and named lists of JSON bodies. It then asks a BaseNewsRequest, by
 * default the DefaultNewsRequest singleton, for the URL, the method code and the final parameter
 * map, and hands them to NewsRequestSender. The three send methods differ only in which sender
 * call they make. They leave the collected state intact, so one builder can send more than once.
 */
package com.cm.content.onews.report;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.special.news.model.ONewsScenario;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsRequestBuilder {
    private static final BaseNewsRequest DEFAULT_REQUEST = DefaultNewsRequest.getInstance();
    private BaseNewsRequest request;
    private Map<String, Object> params;
    private Map<String, List<JsonBodyProvider>> bodies;

    public NewsRequestBuilder() {
        this(DEFAULT_REQUEST);
    }

    /**
     * Starts with empty maps owned by the builder; setParams and setBodies copy any given map into
     * a new HashMap.
     */
    public NewsRequestBuilder(@NonNull BaseNewsRequest request) {
        setRequest(request);
        setParams(null);
        setBodies(null);
    }

    private void setRequest(BaseNewsRequest request) {
        this.request = request;
    }

    private Map<String, Object> getParams() {
        return params;
    }

    private void setParams(Map<String, Object> params) {
        this.params = new HashMap<>();
        if (params != null) {
            this.params.putAll(params);
        }
    }

    private Map<String, List<JsonBodyProvider>> getBodies() {
        return bodies;
    }

    private void setBodies(Map<String, List<JsonBodyProvider>> bodies) {
        this.bodies = new HashMap<>();
        if (bodies != null) {
            this.bodies.putAll(bodies);
        }
    }

    /**
     * A null or empty key is silently ignored; a null value is stored as given.
     */
    public NewsRequestBuilder putParam(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return this;
        }
        getParams().put(key, value);
        return this;
    }

    /**
     * Bodies accumulate per key: addBody("k", a) followed by addBody("k", b, c) leaves [a, b, c].
     * An empty key or no bodies changes nothing.
     */
    public NewsRequestBuilder addBody(String key, JsonBodyProvider... bodies) {
        if (!TextUtils.isEmpty(key) && bodies != null && bodies.length > 0) {
            if (!getBodies().containsKey(key)) {
                getBodies().put(key, new ArrayList<JsonBodyProvider>());
            }
            getBodies().get(key).addAll(Arrays.asList(bodies));
        }
        return this;
    }

    public void send(Context context, ONewsScenario scenario, List<String> contentIds) {
        // Uses the no-region overloads, so the request is built for OVERSEAS.
        NewsRequestSender.getInstance(context).sendAndSave(request.getUrl(), request.getHttpMethod().getCode(),
                request.buildParams(context, getParams(), getBodies()), scenario, contentIds);
    }

    public void sendAndUpdate(Context context, ONewsScenario scenario, List<String> contentIds) {
        NewsRequestSender.getInstance(context).sendAndUpdate(request.getUrl(), request.getHttpMethod().getCode(),
                request.buildParams(context, getParams(), getBodies()), scenario, contentIds);
    }

    /**
     * Sends without a scenario, so no repository record follows the response.
     */
    public void sendWithoutScenario(Context context) {
        NewsRequestSender.getInstance(context).sendRequest(request.getUrl(), request.getHttpMethod().getCode(),
                request.buildParams(context, getParams(), getBodies()));
    }
}
