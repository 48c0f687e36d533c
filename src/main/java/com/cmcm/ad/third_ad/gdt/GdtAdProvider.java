/*
 * AdProvider implementation in which setContext and setListener store the two values that init
 * needs. init throws AdException if either is still null, checking the context first, and records
 * appId and posId only after both checks pass. isReady returns the ready field, which starts
 * false.
 */
package com.cmcm.ad.third_ad.gdt;

import android.content.Context;

import com.cmcm.ad.interfaces.AdException;
import com.cmcm.ad.interfaces.DataCallback;
import com.cmcm.ad.third_ad.AdProvider;

public class GdtAdProvider implements AdProvider  {

    private Context context;
    private boolean ready = false;
    private DataCallback listener;
    private String appId;
    private String placementId;

    @Override
    public void setMaxRetry(int maxRetry) {

    }

    @Override
    public void setDebugMode(boolean isDebug) {

    }

    @Override
    public void init(String appId, String posId) {
        if (this.context == null) {
            throw new AdException("gdt ad context = null");
        }

        if (this.listener == null) {
            throw new AdException("gdt adlistener = null");
        }

        // The ids are stored only after both checks pass, so a failing init leaves any earlier ids
        // in place.
        this.appId = appId;
        this.placementId = posId;
    }

    @Override
    public void setTimeout(int mills) {

    }

    @Override
    public void setInterval(int mills) {

    }

    @Override
    public void setAutoPlay(boolean autoPlay) {

    }

    @Override
    public void setPreload(boolean preload) {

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
