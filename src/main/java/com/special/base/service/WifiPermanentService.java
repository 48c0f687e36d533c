/*
 * Long-lived service that, on creation, resets the notification tool, starts screen polling,
 * listens for battery changes and starts periodic device reports; onDestroy stops polling and
 * unregisters the battery receiver. Each start command first dismisses any notification and popup,
 * then shows a notification for type 101 or a popup for type 102, passing the whole extras bundle.
 * Tool services are looked up by ARouter path, and a null lookup skips that step.
 */
package com.special.base.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.receiver.CMBaseReceiver;
import com.special.common.broadcast.CMBroadcastManager;
import com.special.common.prefs.AppPrefs;
import com.special.common.screen.ScreenStateWatcher;
import com.special.common.stats.DeviceInfoReporter;
import com.special.concurrent.background.BackgroundThread;
import com.special.connector.interfaces.INotificationToolService;
import com.special.connector.interfaces.IPopupToolService;

public class WifiPermanentService extends Service {

    /**
     * Created and registered in onCreate, and unregistered in onDestroy.
     */
    private CMBaseReceiver batteryReceiver;

    private boolean started = false;
    @Override
    public void onCreate() {
        super.onCreate();
        initNotificationTool();
        ScreenStateWatcher.getInstance().startPolling();
        registerBatteryReceiver();
        DeviceInfoReporter.startPeriodicReport();
    }

    // 初始化通知工具
    private void initNotificationTool() {
        // Hides and cancels any notification left over, binding the tool to this service in
        // between.
        INotificationToolService notificationToolService = getNotificationService();
        if (notificationToolService != null) {
            notificationToolService.hideNotification();
            notificationToolService.bindNotificationService(this);
            notificationToolService.cancelNotification();
        }
    }

    private void initPopupTool() {
        // Looked up again on every call rather than cached.
        IPopupToolService popupToolService = (IPopupToolService) ARouter.getInstance().build(
                "/popup/IPopupToolService").navigation();
        if(popupToolService != null){
            popupToolService.dismissPopup();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        INotificationToolService notificationToolService = getNotificationService();
        if (notificationToolService != null) {
            notificationToolService.cancelNotification();
        }
        initPopupTool();

        // The system delivers a null intent when it recreates a sticky service, and then there is
        // nothing to show; every branch returns START_STICKY.
        if (intent == null){
            return START_STICKY;
        }

        // Any exception while reading the extras is treated the same as having no request.
        try {
            if(!intent.hasExtra("cheOnAppUsageChangeExck_type")){
                return START_STICKY;
            }
        }catch (Exception e){
            return START_STICKY;
        }

        Bundle bundle = intent.getExtras();
        if(bundle == null){
            return START_STICKY;
        }

        // A missing type reads as 0, which matches neither branch, so nothing is shown.
        int type = bundle.getInt("cheOnAppUsageChangeExck_type", 0);

        if(type == 101){
            //通知栏提醒
            if(notificationToolService != null){
                notificationToolService.showNotification(bundle);
            }
        }else if(type == 102){
            //悬浮框提醒
            IPopupToolService popupToolService = (IPopupToolService) ARouter.getInstance().build(
                    "/popup/IPopupToolService").navigation();
            if(popupToolService != null){
                popupToolService.showPopup(bundle);
            }
        }

        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ScreenStateWatcher.getInstance().stopPolling();

        // unregisterReceivers skips null and swallows failures, so shutdown does not fail on a
        // receiver that was never registered.
        unregisterReceivers(batteryReceiver);

    }

    private INotificationToolService getNotificationService() {
        return (INotificationToolService) ARouter.getInstance().build(
                "/notification/INotificationToolService").navigation();
    }

    private void registerBatteryReceiver(){
        // All work happens in onPreReceive, which posts to the BackgroundThread handler;
        // onReceiveAsync keeps its empty default.
        batteryReceiver = new CMBaseReceiver() {

            @Override
            public void onPreReceive(Context context, final Intent intent) {
                if(intent != null) {
                    BackgroundThread.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            String action = intent.getAction();
                            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                                // Integer percentage, for example level 37 and scale 50 gives 3700
                                // / 50 = 74; scale defaults to 100 when the extra is absent.
                                int currentBatteryPercentage = (level * 100) / scale;
                                // Each value is written only when it differs from the stored one,
                                // which avoids a preference write on every repeated battery
                                // broadcast.
                                if (AppPrefs.getInstance().getCurrentBatteryVoltage() != voltage) {
                                    AppPrefs.getInstance().setCurrentBatteryVoltage(voltage);
                                }
                                if (currentBatteryPercentage != AppPrefs.getInstance().getCurrentBatteryPercentage()) {
                                    AppPrefs.getInstance().setCurrentBatteryPercentage(currentBatteryPercentage);
                                }
                            }
                        }
                    });
                }

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Registered through CMBroadcastManager with the application context, the same context
        // used to unregister.
        CMBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                batteryReceiver, filter);
    }

    private void unregisterReceivers(CMBaseReceiver... receivers) {
        for (CMBaseReceiver receiver : receivers) {
            if (receiver != null) {
                try {
                    CMBroadcastManager.getInstance(getApplicationContext())
                            .unregisterReceiver(receiver);
                } catch (Exception e) {
                    // A failed unregister is ignored, and the loop goes on to the next receiver.
                    continue;
                }
            }
        }
    }
}
