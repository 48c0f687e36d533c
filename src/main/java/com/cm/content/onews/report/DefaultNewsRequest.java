/*
 * Singleton request that targets the SDK's current report URL with POST for both regions. It
 * builds its parameters from the shared common map, the caller's parameters and the JSON body
 * lists.
 */
package com.cm.content.onews.report;

import android.content.Context;

import androidx.annotation.NonNull;

import com.special.news.config.NewsSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DefaultNewsRequest extends BaseNewsRequest {
    private static final HttpMethod domesticMethod = HttpMethod.POST;
    private static final HttpMethod overseasMethod = HttpMethod.POST;

    private DefaultNewsRequest() {
    }

    @Override
    protected String getUrl(@NonNull Region2 region) {
        // The region is ignored, so both regions get the same URL.
        return NewsSdk.instance.getCurrentReportUrl();
    }

    @Override
    protected HttpMethod getHttpMethod(@NonNull Region2 region) {
        HttpMethod method;
        switch (region) {
            case DOMESTIC:
                method = domesticMethod;
                break;
            case OVERSEAS:
                method = overseasMethod;
                break;
            default:
                throw new IllegalArgumentException("Unknow Mode!");
        }
        return method;
    }

    @Override
    protected Map<String, Object> buildParams(@NonNull Region2 region, @NonNull Context context, Map<String, Object> params, Map<String, List<JsonBodyProvider>> bodies) {
        // The order of the steps sets precedence. Common values go in first, so a caller parameter
        // with the same key, such as "net", replaces the common one, and a body key replaces both.
        Map<String, Object> result = new HashMap<String, Object>();
        result.putAll(getCommonParams(context));
        if (params != null) {
            result.putAll(params);
        }

        if (bodies != null) {
            for (Map.Entry<String, List<JsonBodyProvider>> entry : bodies.entrySet()) {
                // Each body key becomes one JSONArray. Null providers are skipped, so a list of
                // [a, null] yields a one-element array, and an empty list yields an empty array.
                JSONArray array = new JSONArray();
                for (JsonBodyProvider provider : entry.getValue()) {
                    if (provider != null) {
                        array.put(provider.toJson());
                    }
                }
                result.put(entry.getKey(), array);
            }
        }
        return result;
    }


    public static DefaultNewsRequest getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The holder class creates the instance when getInstance first loads it.
     */
    private static class Holder {
        private static final DefaultNewsRequest INSTANCE = new DefaultNewsRequest();
    }
}
