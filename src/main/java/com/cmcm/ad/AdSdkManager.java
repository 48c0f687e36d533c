/*
 * Singleton entry point of the ad SDK, implementing AdHandler. init must run once with a Context:
 * it sets up bitmap caching and the data manager, and it registers a package install/remove
 * receiver. Fetch and preload calls are first gated by OemAdGate and fail with code 9 when it
 * refuses. Calls for any position other than the immediate one are deferred by 1600 ms on the main
 * thread when startService has not yet run. Optional collaborators (config provider, key-value
 * store, report listener, flow handler, URL formatter) are injected through setters, and reporting
 * silently does nothing until setRequestCallback has supplied providers.
 */
package com.cmcm.ad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cmcm.ad.adhandlelogic.AdLogic;
import com.cmcm.ad.adhandlelogic.api.AdFlowHandler;
import com.cmcm.ad.adhandlelogic.api.AdListener;
import com.cmcm.ad.config.ProviderHolder;
import com.cmcm.ad.data.AdDataManager;
import com.cmcm.ad.data.rules.ValueHolder;
import com.cmcm.ad.download.receiver.CmBroadcastManager;
import com.cmcm.ad.download.receiver.InstallBroadcastReceiver;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.AdHandler;
import com.cmcm.ad.interfaces.AdLifecycle;
import com.cmcm.ad.interfaces.KeyValueStore;
import com.cmcm.ad.interfaces.ReportListener;
import com.cmcm.ad.interfaces.TypedSettings;
import com.cmcm.ad.interfaces.UrlFormatter;
import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.providers.AdProviders;
import com.cmcm.ad.ui.bitmapcache.BitmapCacheManager;
import com.cmcm.ad.ui.factory.AdViewFactory;
import com.cmcm.ad.ui.factory.DefaultAdViewFactory;
import com.cmcm.ad.ui.view.style.AdViewData;
import com.cmcm.ad.ui.view.style.AdViewPresenter;
import com.special.base.application.BaseApplication;
import com.special.device.OemAdGate;

public class AdSdkManager implements AdHandler {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AdSdkManager instance;
    private AdDataManager adDataManager;

    private Context context;
    private boolean hasInit;
    private boolean hasStartService;

    private AdViewFactory viewFactory;

    private AdLogic adLogic;
    private TypedSettings configProvider;
    private TypedSettings defaultConfigProvider;
    private KeyValueStore keyValueStore;

    private AdProviders adProviders;
    /**
     * The unsynchronized first check skips locking once the instance exists. The second check
     * inside the lock stops two racing threads from each building one.
     */
    public static AdSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new AdSdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Bound to the main looper, so the deferred loads in requestAd and loadAd run on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Private so getInstance is the only way in. The fallback config provider is created here, so
     * getConfigProvider never returns null.
     */
    private AdSdkManager() {
        adDataManager = AdDataManager.getInstance();
        defaultConfigProvider = new NoOpAdConfig();
        viewFactory = DefaultAdViewFactory.getInstance();
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Synchronized with hasInit, so only the first call's context and sdkVer take effect. hasInit
     * is set last, so if an earlier step throws, a later call runs the whole setup again.
     */
    public synchronized void init(Context context, String sdkVer) {
        if (hasInit) {
            return;
        }
        this.context = context;
        BitmapCacheManager.setAppContext(context);
        AdLogger.logInfoTagged("AdSDK", "init adsdk:" + sdkVer);
        adDataManager.init(context, sdkVer);
        registerInstallReceiver();
        hasInit = true;
    }

    /**
     * Only the first posid is passed to markShown. Later calls return at once whatever posid they
     * give.
     */
    public synchronized void startService(String posid) {
        if (hasStartService) {
            return;
        }
        adDataManager.markShown(posid);
        hasStartService = true;
    }

    /**
     * Also fills adProviders, which reportEvent and notifyDataChanged need before they act.
     */
    public void setRequestCallback(ReportListener reportListener) {
        adProviders = AdProviders.getInstance();
        adProviders.setReporter(reportListener);
    }

    @Override
    public AdViewPresenter createView(Context context, AdItem adItem, AdViewData adViewData, View adView) {
        // Always passes false as the factory's last argument.
        return viewFactory.createView(context, adItem, adViewData, adView, false);
    }

    @Override
    public AdItem requestAd(final String posid, final AdListener adListener, final boolean firstLoad) {
        AdLogger.logInfoTagged("AdSDK", "fetchAd posid:" + posid);
        // Code 9 goes to the listener's onError and the caller gets null instead of an item.
        if (!OemAdGate.shouldShowAd()) {
            notifyFetchError(adListener, 9);
            return null;
        }
        // Other positions wait until startService has run
        if (!ErrorCodes.KeywordCodes.immediatePosId.equals(posid) && !hasStartService) {
            // A one-shot retry: if startService has still not run after 1600 ms, the request is
            // dropped with no callback. Otherwise the loaded item is discarded and only the
            // listener hears of it, since the caller already got null.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!hasStartService) {
                        return;
                    }
                    adDataManager.loadAd(posid, adListener, firstLoad, null);
                }
            }, 1600);
            return null;
        }
        // The immediate position, or any position once startService has run, loads synchronously
        // and returns the data manager's result.
        return adDataManager.loadAd(posid, adListener, firstLoad, null);
    }


    @Override
    public void loadAd(final String posid, final AdLifecycle adLifecycle) {
        if (!OemAdGate.shouldShowAd()) {
            // Same gate as requestAd, but the code 9 result is delivered through onPayload.
            notifyPreloadError(adLifecycle, 9);
            return;
        }
        if (!ErrorCodes.KeywordCodes.immediatePosId.equals(posid) && !hasStartService) {
            // Unlike requestAd's deferral, this delayed preload runs after 1600 ms whether or not
            // startService has run by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdLogger.logInfoTagged("AdSDK", "startPreload posid:" + posid);
                    adDataManager.requestAd(posid, adLifecycle);
                }
            }, 1600);
            return;
        }
        AdLogger.logInfoTagged("AdSDK", "startPreload posid:" + posid);
        adDataManager.requestAd(posid, adLifecycle);
    }

    /**
     * Fetches the AdLogic singleton and passes the handler to dispatch.
     */
    public void setHandlerCallback(AdFlowHandler adFlowHandler) {
        adLogic = AdLogic.getInstance();
        adLogic.dispatch(adFlowHandler);
    }

    public void setConfigProvider(TypedSettings configProvider) {
        this.configProvider = configProvider;
    }

    public void setPreloadListener(KeyValueStore keyValueStore) {
        this.keyValueStore = keyValueStore;
    }

    /**
     * Falls back to NoOpAdConfig, which returns each caller's default, until setConfigProvider
     * gives a non-null provider.
     */
    public TypedSettings getConfigProvider() {
        return configProvider != null ? configProvider : defaultConfigProvider;
    }

    /**
     * No fallback here: returns null until setPreloadListener is called.
     */
    public KeyValueStore getPreloadListener() {
        return keyValueStore;
    }

    @Override
    public void logMessage(String placementId, String providerKey) {
        // Despite the name, this hands both values to releaseAd.
        adDataManager.releaseAd(placementId, providerKey);
    }

    @Override
    public void reportEvent(String posid, int src, int eventCode, AdItem adItem) {
        if (adProviders == null) {
            return;
        }
        // Event code 1 refreshes the position's data instead of being forwarded. Every other code
        // goes to the native provider with 0 as its second argument.
        if (eventCode == 1) {
            notifyDataChanged(posid);
        } else {
            adProviders.getNativeAdProvider().reportEvent(posid, 0, src, eventCode, adItem);
        }
    }

    public void notifyDataChanged(String posId) {
        if (adProviders == null) {
            return;
        }
        adProviders.getAdItemProvider().notifyDataChanged(posId);
    }

    public void addEventListener(UrlFormatter urlFormatter) {
        ProviderHolder.getInstance().setProvider(urlFormatter);
    }

    /**
     * A null listener makes the failure silent.
     */
    private void notifyFetchError(AdListener adListener, int code) {
        if (adListener != null) {
            adListener.onError(new ValueHolder(code));
        }
    }

    private void notifyPreloadError(AdLifecycle adLifecycle, int code) {
        if (adLifecycle != null) {
            adLifecycle.onPayload(new ValueHolder(code));
        }
    }


    private void registerInstallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Maximum priority asks for this filter to be delivered first among matching receivers.
        intentFilter.setPriority(Integer.MAX_VALUE);
        // Package broadcasts carry a "package:" data URI, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction("com.special.receiver.ACTION_REMOVED_SYSTEM_APP");
        // Registered against BaseApplication's context, not the one passed to init, through
        // CmBroadcastManager.
        CmBroadcastManager.getInstance(BaseApplication.getAppContext()).registerReceiver(new InstallBroadcastReceiver(), intentFilter);
    }
}
