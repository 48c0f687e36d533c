/*
 * Process-wide sender that turns a URL, a method code and a parameter map into a GetRequest and
 * queues it on one Volley RequestQueue. Each send method drops the call when the URL or the
 * parameter map is empty. On a successful response, sendAndSave and sendAndUpdate hand a
 * NewsRepository update for the scenario and content ids to BackgroundThread2. sendRequest ignores
 * the response.
 */
package com.cm.content.onews.report;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.cm.content.onews.icon.BackgroundThread2;
import com.cm.content.onews.logging.Logger2;
import com.cm.content.onews.network.request.GetRequest;
import com.special.news.model.ONewsScenario;
import com.special.news.storage.NewsRepository;

import java.util.List;
import java.util.Map;

public class NewsRequestSender {
    private RequestQueue requestQueue;
    private static volatile NewsRequestSender instance;

    /**
     * Using the application context keeps the queue from holding on to whichever Activity or
     * Service first called getInstance.
     */
    private NewsRequestSender(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public void sendAndSave(String url, int method, Map<String, Object> params, final ONewsScenario scenario,
                            final List<String> contentIds) {
        // With DefaultNewsRequest the map always carries the common parameters, so in that case
        // only an empty URL skips the send.
        if (!TextUtils.isEmpty(url) && params != null && params.size() > 0) {
            GetRequest.GetRequestBuilder builder = new GetRequest.GetRequestBuilder();
            builder = builder.setUrl(url).setMethod(method);
            builder = builder.setParams(params);
            // Only a success listener is set here, so items are marked shown only after the server
            // answers; a failed request never reaches this listener.
            builder = builder.setListener(new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // Volley delivers onResponse on the main thread, so the repository write is
                    // passed to BackgroundThread2 instead of running there.
                    BackgroundThread2.postTask(new Runnable() {
                        @Override
                        public void run() {
                            NewsRepository.getInstance().markShown(scenario, contentIds);
                        }
                    });
                }
            });
            requestQueue.add(builder.build());
        }
    }


    /**
     * Follows the same flow as sendAndSave, but the response marks the items clicked.
     */
    public void sendAndUpdate(String url, int method, Map<String, Object> params, final ONewsScenario scenario,
                              final List<String> contentIds) {
        if (!TextUtils.isEmpty(url) && params != null && params.size() > 0) {
            GetRequest.GetRequestBuilder builder = new GetRequest.GetRequestBuilder();
            builder = builder.setUrl(url).setMethod(method);
            builder = builder.setParams(params);
            builder = builder.setListener(new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    BackgroundThread2.postTask(new Runnable() {
                        @Override
                        public void run() {
                            NewsRepository.getInstance().markClicked(scenario, contentIds);
                        }
                    });
                }
            });
            requestQueue.add(builder.build());
        }
    }

    public void sendRequest(String url, int method, Map<String, Object> params) {
        if (!TextUtils.isEmpty(url)
                && params != null && params.size() > 0) {

            // Only this method logs the URL, and only when debug logging is on.
            if (Logger2.debugEnabled) {
                Logger2.logHttp(url);
            }

            GetRequest.GetRequestBuilder builder = new GetRequest.GetRequestBuilder();
            builder = builder.setUrl(url).setMethod(method);
            builder = builder.setParams(params);
            // An empty listener is still supplied, and the response body is discarded.
            builder = builder.setListener(new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                }
            });
            requestQueue.add(builder.build());
        }
    }

    /**
     * The method is synchronized, so the inner check runs with the class lock already held. The
     * context from the first call builds the queue, and contexts from later calls are ignored.
     */
    public static synchronized NewsRequestSender getInstance(Context context) {
        if (instance == null) {
            synchronized (NewsRequestSender.class) {
                if (instance == null) {
                    instance = new NewsRequestSender(context);
                }
            }
        }
        return instance;
    }
}
