/*
 * Process-wide singleton registry that hands out the listener and reporter objects the ad code
 * calls. Only the report listener can be set from outside. Every other getter creates a fixed
 * default reporter on first use and keeps it for later calls.
 */
package com.cmcm.ad.providers;

import com.cmcm.ad.interfaces.ReportListener;
import com.cmcm.ad.providers.listener.AdChecker;
import com.cmcm.ad.request.listener.AdClickListener;
import com.cmcm.ad.request.listener.AdFailureListener;
import com.cmcm.ad.request.listener.AdEventListener;
import com.cmcm.ad.request.listener.AdEventSender;
import com.cmcm.ad.request.listener.AdNativeRequester;
import com.cmcm.ad.request.listener.AdRequestSender;
import com.cmcm.ad.request.listener.AdSlotListener;
import com.cmcm.ad.report.FullScreenViewReporter;
import com.cmcm.ad.report.AdLoadReporter;
import com.cmcm.ad.report.AdResLoadReporter;
import com.cmcm.ad.report.FullScreenLoadReporter;
import com.cmcm.ad.report.FuncActiveReporter;
import com.cmcm.ad.report.RemoteAdLoadReporter;
import com.cmcm.ad.report.TracerReporter;

/**
 * 广告回调
 */
public class AdProviders {
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AdProviders instance;

    /**
     * Volatile for the same double-checked creation in getNativeAdProvider, which locks on
     * AdProviders.class just as getInstance does.
     */
    private volatile AdNativeRequester nativeAdProvider = null;

    private ReportListener reporter = null;

    private AdClickListener adItemProvider = null;

    private AdEventListener handlerProvider = null;

    private AdFailureListener viewProvider = null;

    private AdSlotListener callbackProvider = null;

    private AdRequestSender settingsProvider = null;

    private AdEventSender payloadProvider = null;

    private AdChecker checkerProvider = null;

    private AdProviders() {

    }

    public static AdProviders getInstance() {
        if (instance == null) {
            synchronized (AdProviders.class) {
                if (instance == null) {
                    instance = new AdProviders();
                }
            }
        }
        return instance;
    }

    public void setReporter(ReportListener provider) {
        // Passing null clears the listener, and getReporter then falls back to a no-op one.
        this.reporter = provider;
    }

    public ReportListener getReporter() {
        // When no reporter is set, a fresh NoopReporter is returned on each call and is not
        // stored. Callers never get null, and their events are dropped.
        if (reporter == null) {
            return new NoopReporter();
        }
        return this.reporter;
    }

    public AdNativeRequester getNativeAdProvider() {
        if (nativeAdProvider == null) {
            synchronized (AdProviders.class) {
                if (nativeAdProvider == null) {
                    // Created at most once: the second null check under the lock stops two threads
                    // that both saw null from each building one.
                    nativeAdProvider = new AdLoadReporter();
                }
            }
        }
        return nativeAdProvider;
    }

    public AdClickListener getAdItemProvider() {
        // Created on the first call and then kept. This class has no setter for this or the
        // getters below, so these defaults are the only values.
        if(adItemProvider == null){
            adItemProvider = new FuncActiveReporter();
        }
        return adItemProvider;
    }

    public AdEventListener getHandlerProvider() {
        if(handlerProvider == null){
            handlerProvider = new TracerReporter();
        }
        return handlerProvider;
    }

    public AdFailureListener getViewProvider() {
        if(viewProvider == null){
            viewProvider = new AdResLoadReporter();
        }
        return viewProvider;
    }

    public AdSlotListener getCallbackProvider() {
        if(callbackProvider == null){
            callbackProvider = new RemoteAdLoadReporter();
        }
        return callbackProvider;
    }

    public AdRequestSender getSettingsProvider() {
        if(settingsProvider == null){
            settingsProvider = new FullScreenLoadReporter();
        }
        return settingsProvider;
    }

    public AdEventSender getPayloadProvider() {
        if(payloadProvider == null){
            payloadProvider = new FullScreenViewReporter();
        }
        return payloadProvider;
    }


}
