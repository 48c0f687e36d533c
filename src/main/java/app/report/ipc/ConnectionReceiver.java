/*
 * Turns three broadcasts into reporting work for an InfocClient. A connectivity change posts the
 * controller's autoReportRunnable after 20 seconds, and the custom timer action posts it after 60
 * seconds. Both are posted only when the controller has a handler and its cacheCheckRunning flag
 * is false. A locale change asks ReportSerializer to prepare an event.
 */
package app.report.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;

import app.report.log.Logger2;

public class ConnectionReceiver extends BroadcastReceiver {
    public final InfocClient controller;

    public ConnectionReceiver(InfocClient controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or empty action is ignored before any equals call.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            final Handler handler = controller.handler;
            // While a cache check is flagged as running, no extra pass is queued; postDelayed does
            // not remove earlier posts, so each qualifying broadcast adds its own run.
            if (handler != null && !controller.cacheCheckRunning) {
                Logger2.log("20秒后触发网络事件");
                handler.postDelayed(controller.autoReportRunnable, 20000);
            }
        } else if (action.equals("com.cm.base.infoc.kinfoc.ActivityTimer")) {
            Handler handler = controller.handler;
            if (handler != null && !controller.cacheCheckRunning) {
                Logger2.log( " 60秒后执行定时触发："
                        + System.currentTimeMillis());
                handler.postDelayed(controller.autoReportRunnable, 60000);
            }
        }
        else if(action.equals(Intent.ACTION_LOCALE_CHANGED))
        {
            Logger2.log("本地环境发生变化");
            ReportSerializer.getInstance().prepareEvent();
        }
    }

}
