/*
 * Drives two ad providers, gdtAd and baiduAd, each created by its init method with the stored
 * context and a DataCallback. Only one listener is kept: each init overwrites it, and reads and
 * swaps of it happen under the instance lock. Loading gdtAd also starts a 10-second timer that
 * reports failure through the listener if the provider is still not ready. A missing provider
 * reports a failure tag at once. The setter methods only log a value and forward it to an
 * initialized provider.
 */
package com.cmcm.ad.data.thirdparty;

import android.content.Context;
import android.util.Log;

import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.interfaces.AdTag;
import com.cmcm.ad.interfaces.DataCallback;
import com.cmcm.ad.third_ad.AdProvider;
import com.cmcm.ad.third_ad.baidu.BaiduAdProvider;
import com.cmcm.ad.third_ad.gdt.GdtAdProvider;
import com.special.base.application.BaseApplication;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ThirdPartyAdManager {
    private DataCallback listener;
    /**
     * Set only by initContext, so initContext must run before initGdt or initBaidu; otherwise the
     * providers receive a null context.
     */
    private Context context;

    private AdProvider gdtAd;
    private AdProvider baiduAd;

    /**
     * Created on the first scheduleTimeout and then reused; each loadGdt call with a provider adds
     * another task to it.
     */
    private Timer timer;
    private String adTag = null;
    private File cacheFile = null;
    private static DexClassLoader dexClassLoader;
    /**
     * 设置 context，始终使用应用的全局 Context，传入的参数不被使用
     */
    public void initContext(Context context){
        this.context = BaseApplication.getAppContext();
    }

    public void initGdt(String appId, String adId, DataCallback listener) {
        AdLogger.logInfoTagged("AdSDK_INIT", appId + "  准备初始化广点通SDK");

        // Replaces any listener from an earlier init call, so this class's own failure callbacks
        // go to whichever listener the last init call passed.
        synchronized (this) {
            this.listener = listener;
        }
        try {
            gdtAd= new GdtAdProvider();

            gdtAd.setContext(context);
            gdtAd.setListener(listener);
            gdtAd.init(appId, adId);
        } catch (Exception e) {
            AdLogger.logError("msg:" + Log.getStackTraceString(e));
        }
    }

    public void initBaidu(String appId, String adId, DataCallback listener) {

        AdLogger.logInfoTagged("AdSDK_INIT", appId + "  准备初始化百度SDK");

        synchronized (this) {
            this.listener = listener;
        }
        try {
            baiduAd= new BaiduAdProvider();

            baiduAd.setContext(context);
            baiduAd.setListener(listener);
            baiduAd.init(appId, adId);
        } catch (Exception e) {
            AdLogger.logError("msg:" + Log.getStackTraceString(e));
        }
    }

    public void loadGdt(int adCount) {
        AdLogger.logInfoTagged("AdSDK_LOAD", "  调用广点通加载广告");
        if (gdtAd != null) {
            gdtAd.setMaxRetry(adCount);
            // The timeout is armed only when a provider exists, after adCount has been handed to
            // setMaxRetry.
            scheduleTimeout();
        } else {
            // Without a provider, the listener is called at once with AdTag(11); unlike the timer
            // path, it is not cleared.
            DataCallback cb;
            synchronized (this) {
                cb = listener;
            }
            if (cb != null) {
                AdLogger.logInfo("load gdtad failed...");
                cb.onDataReady(new AdTag(11));
            }
            AdLogger.logInfo("loadGdtAd gdt ad obj = null");
        }
    }

    // 10 秒后若广点通仍未回调，则通知失败
    private void scheduleTimeout() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                AdLogger.logInfo("gdt ad outtime...10");

                if (gdtAd != null) {
                    // Defaults to true, so if isReady throws, the failure callback is skipped.
                    boolean isCall = true;
                    try {
                        isCall = gdtAd.isReady();
                    } catch (Throwable e) {
                        AdLogger.logInfo("get callback error:" + Log.getStackTraceString(e));
                    }
                    AdLogger.logInfo("gdt ad iscallback:" + isCall);
                    if (!isCall) {
                        AdLogger.logInfo("call ad fail callback...");
                        DataCallback cb;
                        // The listener is taken and nulled under the lock, so the failure callback
                        // fires at most once per listener even when several timer tasks run. A
                        // later init sets a new listener.
                        synchronized (ThirdPartyAdManager.this) {
                            cb = listener;
                            listener = null;
                        }
                        if (cb != null) {
                            cb.onDataReady(new AdTag(10));
                        }
                    } else {
                        AdLogger.logInfo("not call ad fail callback...");
                    }
                } else {
                    DataCallback cb;
                    // Reports the same AdTag(11) that loadGdt uses when there is no provider, and
                    // clears the listener the same way as the branch above.
                    synchronized (ThirdPartyAdManager.this) {
                        cb = listener;
                        listener = null;
                    }
                    if (cb != null) {
                        cb.onDataReady(new AdTag(11));
                    }
                }
            }
        }, 10000L);
    }

    public void loadBaidu(int adCount) {
        AdLogger.logInfo("load baidu ad..." + adCount);

        if (baiduAd != null) {
            // Unlike loadGdt, no timer is armed here, so a stalled baiduAd gets no failure report
            // from this class.
            baiduAd.setMaxRetry(adCount);
        } else {
            DataCallback cb;
            synchronized (this) {
                cb = listener;
            }
            // AdTag(12) marks the missing-baiduAd case, and the listener is left in place.
            if (cb != null) {
                AdLogger.logInfo("load baiduad failed...");
                cb.onDataReady(new AdTag(12));
            }
            AdLogger.logInfo("loadBaiduAd baidu ad obj = null");
        }
    }

    /**
     * Like the setters below, this logs the value and passes it to a provider method. Before the
     * matching init, it only logs and the value is dropped.
     */
    public void setGdtMultiProcess(boolean isMutilProcess) {
        AdLogger.logInfo("set gdt multiprocess..." + isMutilProcess);
        if (gdtAd != null) {
            gdtAd.setDebugMode(isMutilProcess);
        } else {
            AdLogger.logInfo("setGDTMultiProcess gdt ad obj = null");
        }
    }

    public void setGdtBrowserType(int type) {
        AdLogger.logInfo("set gdt browser type..." + type);
        if (gdtAd != null) {
            gdtAd.setRequestCount(type);
        } else {
            AdLogger.logInfo("setGDTBrowserType gdt ad obj = null");
        }
    }

    public void setBaiduImgWidth(int width) {
        AdLogger.logInfo("set baidu imgwidth..." + width);
        if (baiduAd != null) {
            baiduAd.setTimeout(width);
        } else {
            AdLogger.logInfo("setBaiduImgWidth baidu ad obj = null");
        }
    }

    public void setBaiduImgHeight(int height) {
        AdLogger.logInfo("set baidu img height..." + height);
        if (baiduAd != null) {
            baiduAd.setInterval(height);
        } else {
            AdLogger.logInfo("setBaiduImgHeight baidu ad obj = null");
        }
    }

    public void setBaiduWithApp(boolean isWithApp) {
        AdLogger.logInfo("set baidu withapp..." + isWithApp);
        if (baiduAd != null) {
            baiduAd.setAutoPlay(isWithApp);
        } else {
            AdLogger.logInfo("setBaiduWithApp baidu ad obj = null");
        }

    }

    public void setBaiduWithBigPic(boolean isWithBigPic) {
        AdLogger.logInfo("set baidu with bigpic...:" + isWithBigPic);
        if (baiduAd != null) {
            baiduAd.setPreload(isWithBigPic);
        } else {
            AdLogger.logInfo("setBaiduWidthBigPic baidu ad obj = null");
        }
    }
}
