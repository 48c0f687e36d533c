/*
 * Handles the three broadcasts that startMultiProcessMode registers for and applies each one to
 * this process's singletons. A new session id goes to InfocClient, a report state change goes to
 * InfocClient, and public data is passed to ReportSerializer's addCommonValues.
 */
package com.cm.base.infoc.base;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.cm.base.infoc.config.ReportMode;

import app.report.ipc.InfocClient;
import app.report.ipc.ReportSerializer;

import app.report.infoc.sdk.util.Logger2;

public class MyBroadcastReceiver
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    Logger2.log("接收到广播：" + action);
    if ("com.cm.base.infoc,broadcast.update_sessionid".equals(action))
    {
      String sessionId = intent.getStringExtra("sessionid");
      InfocClient.getInstance().setSessionId(sessionId);
    }
    else if ("com.cm.base.infoc,broadcast.change_report_state".equals(action))
    {
      String reportState = intent.getStringExtra("reportState");
      Logger2.log("接收到开关状态广播：" + reportState);
      // The extra is matched against each ReportMode's toString. A string that matches none of
      // OPEN, SAVE_ONLY or CLOSED leaves the current state unchanged.
      if (reportState.equals(ReportMode.OPEN.toString())) {
        InfocClient.getInstance().setReportStatus(ReportMode.OPEN);
      } else if (reportState.equals(ReportMode.SAVE_ONLY.toString())) {
        InfocClient.getInstance().setReportStatus(ReportMode.SAVE_ONLY);
      } else if (reportState.equals(ReportMode.CLOSED.toString())) {
        InfocClient.getInstance().setReportStatus(ReportMode.CLOSED);
      }
    }
    else if ("com.cm.base.infoc,broadcast.update_public_data".equals(action))
    {
      ContentValues values = intent.getParcelableExtra("publicData");
      // The parcelled values are handed to addCommonValues, next to the common values that init
      // placed on the same serializer.
      ReportSerializer.getInstance().addCommonValues(values);
    }
  }
}
