/*
 * Service that runs a junk pre-scan on request. A START action binds the clean engine and listens
 * for clean-master events. A STOP action, or destruction, unbinds the engine and stops listening.
 * The scanning flag makes repeated starts or stops do nothing. Each enabled event adds to a
 * counter; from the fifth such event on, the reported size and the current time are saved to
 * CleanPrefs and the service sends itself a STOP intent.
 */
package com.special.clean;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.special.base.application.BaseApplication;
import com.special.clean.bean.CleanNoticationBean;
import com.special.clean.prescan.CleanPrefs;
import com.special.clean.prescan.EventCenter;
import com.special.clean.prescan.PreScanService2;
import com.special.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class PreScanService extends Service implements EventCenter.Listener {

    private Context context;
    /**
     * Number of enabled events since the scan started; reset to 0 on create, start and stop.
     */
    private AtomicInteger completedCount = new AtomicInteger();
    /**
     * True between a handled START and the next stop, so binding and registering happen once per
     * scan.
     */
    private boolean scanning;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.errorWithTag("PreScanService-PreScanService", "onCreate()");

        context = this;

        completedCount.set(0);
        scanning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.errorWithTag("PreScanService-PreScanService", "onStartCommand(), intent=" + (intent == null ? "null" : intent.toString()));

        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        } else if ("com.special.clean.START_SCANNING".equals(intent.getAction())) {
            // A START that arrives during a scan is ignored, so the engine is not bound twice.
            if (!scanning) {
                scanning = true;

                completedCount.set(0);

                PreScanService2.getInstance().bindCleaner(context);

                // 注册监听器
                EventCenter.getInstance().registerListener(EventCenter.EventType.TYPE_CLEAN_MASTER, this);
            }
        } else if ("com.special.clean.STOP_SCANNING".equals(intent.getAction())) {
            stopScanning();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /** Ends a running pre-scan: unbinds the clean engine and removes the listener. */
    private void stopScanning() {
        if (scanning) {
            scanning = false;

            completedCount.set(0);

            PreScanService2.getInstance().unbind();

            // 移除监听器
            EventCenter.getInstance().unregisterListener(EventCenter.EventType.TYPE_CLEAN_MASTER, this);
        }
    }

    @Override
    public void onDestroy() {
        // Unbinds and removes the listener even when the service is destroyed without a STOP
        // intent.
        stopScanning();
        super.onDestroy();

        Logger.errorWithTag("PreScanService-PreScanService", "onDestroy()");
    }

    @Override
    public void onNotification(EventCenter.EventType eventType, Object data1, Object data2) {
        if (eventType == EventCenter.EventType.TYPE_CLEAN_MASTER) {
            // For this event type, data1 is cast to a CleanNoticationBean.
            CleanNoticationBean cleanNoticationBean = (CleanNoticationBean) data1;

            if (cleanNoticationBean.getEnabled()) {
                long totlesize = cleanNoticationBean.getSize();
                Logger.infoWithTag("PreScanService-PreScanService", "preclean mCount.get()=" + completedCount.get() + ", totlesize=" + totlesize);
                // getAndIncrement returns the old count: events one to four return 0 to 3 and only
                // count, the fifth returns 4 and saves, and any further events before the stop
                // takes effect save again.
                if (completedCount.getAndIncrement() >= 4) {
                    // 预清理完成后，保存数据，并关闭扫描
                    CleanPrefs.getInstance().setPreCleanSize(totlesize);
                    CleanPrefs.getInstance().setPreCleanLastTime(System.currentTimeMillis());

                    // 发送Intent
                    Intent intent = new Intent(BaseApplication.getAppContext(), PreScanService.class);
                    intent.setAction("com.special.clean.STOP_SCANNING");
                    try {
                        BaseApplication.getAppContext().startService(intent);
                        Logger.errorWithTag("PreScanService-PreScanService", "prescan finish, stop scan");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
