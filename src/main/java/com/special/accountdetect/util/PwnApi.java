package com.special.accountdetect.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the account-leak query server which breaches an account (e-mail or phone number) was found
 * in. GET {QUERY_URL}?account=... answers {"account":..., "breaches":[{"name", "domain", "title",
 * "breachDate", "data", "logPath"}, ...]}. The callback runs on the main thread.
 */
public class PwnApi {

    /** The server could not be reached or answered with an error: the screen offers a retry. */
    public static final int ERROR_NETWORK = 20001;
    /** The server's answer could not be read. */
    public static final int ERROR_RESPONSE = 20002;

    static final String QUERY_URL = "https://leakcheck.example/v1/breaches";

    public interface Callback {
        void onSuccess(PwnParentModel model);

        void onError(int errCode, Exception e);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param monitor adds the account to the monitored ones
     * @param cache   keeps the answer as the account's last result
     * A breach the user already marked as handled keeps its mark in the answer.
     */
    public void queryAccount(Context context, final String account, final boolean monitor,
                             final boolean cache, final Callback callback) {
        final Context appContext = context.getApplicationContext();
        BackgroundHandlerThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    PwnParentModel model = refresh(appContext, account, cache);
                    if (monitor) {
                        PwnCache.getInstance(appContext).updateSearchModel(account, true);
                    }
                    deliver(callback, model, 0, null);
                } catch (IOException e) {
                    deliver(callback, null, ERROR_NETWORK, e);
                } catch (JSONException e) {
                    deliver(callback, null, ERROR_RESPONSE, e);
                }
            }
        });
    }

    private void deliver(final Callback callback, final PwnParentModel model, final int errCode,
                         final Exception e) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (e == null) {
                    callback.onSuccess(model);
                } else {
                    callback.onError(errCode, e);
                }
            }
        });
    }

    /**
     * Asks the server on the calling thread; a breach already marked as handled keeps its mark,
     * and with cache the answer becomes the account's last result.
     */
    public static PwnParentModel refresh(Context context, String account, boolean cache)
            throws IOException, JSONException {
        PwnParentModel model = query(account);
        PwnCache pwnCache = PwnCache.getInstance(context);
        keepHandledMarks(model, pwnCache.loadPwnMap().get(account));
        if (cache) {
            pwnCache.savePwnModel(model);
        }
        return model;
    }

    static PwnParentModel query(String account) throws IOException, JSONException {
        URL url = new URL(QUERY_URL + "?account=" + URLEncoder.encode(account, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            JSONObject json = new JSONObject(readAll(connection.getInputStream()));
            PwnParentModel model = new PwnParentModel(account, System.currentTimeMillis());
            model.pwnModels.addAll(parseBreaches(json.getJSONArray("breaches")));
            return model;
        } finally {
            connection.disconnect();
        }
    }

    static List<PwnModel> parseBreaches(JSONArray breaches) throws JSONException {
        List<PwnModel> models = new ArrayList<>();
        for (int i = 0; breaches != null && i < breaches.length(); i++) {
            JSONObject item = breaches.getJSONObject(i);
            PwnModel model = new PwnModel(item.optString("name"), item.optString("domain"),
                    item.optString("title"), item.optString("breachDate"), item.optString("data"),
                    item.optString("logPath"));
            model.setModifiedPwdTime(item.optLong("modifiedPwdTime"));
            models.add(model);
        }
        return models;
    }

    private static void keepHandledMarks(PwnParentModel fresh, PwnParentModel cached) {
        if (cached == null) {
            return;
        }
        for (PwnModel model : fresh.pwnModels) {
            for (PwnModel old : cached.pwnModels) {
                if (old.getModifiedPwdTime() > 0 && String.valueOf(old.getName()).equals(model.getName())
                        && String.valueOf(old.getDomain()).equals(model.getDomain())) {
                    model.setModifiedPwdTime(old.getModifiedPwdTime());
                }
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
