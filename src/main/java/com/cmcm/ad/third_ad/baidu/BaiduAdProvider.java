/*
 * AdProvider implementation that keeps the context, listener and tuning values from its setters in
 * fields. init only validates and logs: it throws AdException when the context or the listener is
 * missing. isReady returns the ready field, which starts false.
 */
package com.cmcm.ad.third_ad.baidu;

import android.content.Context;

import com.cmcm.ad.interfaces.AdException;
import com.cmcm.ad.interfaces.DataCallback;
import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.third_ad.AdProvider;

public class BaiduAdProvider implements AdProvider {

    /**
     * Defaults used until setTimeout or setInterval replace them. The setters store whatever value
     * they get with no range check, so zero or negative values are kept as given.
     */
    private int timeout = 600;
    private int interval = 300;
    private Context context;
    private boolean enabled = true;
    private boolean autoPlay;
    private boolean preload;
    private boolean ready = false;
    private DataCallback listener;

    @Override
    public void setMaxRetry(int maxRetry) {

    }

    @Override
    public void setDebugMode(boolean isDebug) {

    }

    @Override
    public void init(String appId, String posId) {
        // The context is checked before the listener, so when both are missing the exception names
        // the context.
        if (context == null) {
            throw new AdException("baidu ad context = null");
        }
        if (listener == null) {
            throw new AdException("baidu adlistener = null");
        }
        // Logs the context through its toString as part of the message.
        AdLogger.logInfo("init baidu context:" + context);
    }

    @Override
    public void setTimeout(int mills) {
        this.timeout = mills;
    }

    @Override
    public void setInterval(int mills) {
        this.interval = mills;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    @Override
    public void setRequestCount(int requestCount) {

    }

    @Override
    public void setListener(DataCallback dataCallback) {
        this.listener = dataCallback;
    }

    @Override
    public void setContext(Context ctx) {
        this.context = ctx;
    }

    @Override
    public boolean isReady() {
        return ready;
    }
}
