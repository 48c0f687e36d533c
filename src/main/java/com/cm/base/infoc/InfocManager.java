/*
 * Static entry point of the reporting SDK. init copies the event key, common values and sequence
 * number into the ReportSerializer singleton, binds the InfocClient singleton to the application
 * context, and picks either provider-backed or SharedPreferences-backed config storage. It also
 * sets up periodic cache checks. report and reportWithString wrap data in EventRecord objects and
 * enqueue them on the client's message queue unless reporting is CLOSED. Call
 * startMultiProcessMode before init, because init reads multiProcessMode only at that moment.
 */
package com.cm.base.infoc;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.cm.base.infoc.base.InfocService;
import com.cm.base.infoc.base.MyBroadcastReceiver;
import com.cm.base.infoc.config.DeviceInfo;
import com.cm.base.infoc.config.NetworkPolicy;
import com.cm.base.infoc.config.ReportMode;

import app.report.ipc.ActivityLifecycleTracker;
import app.report.ipc.InfocClient;
import app.report.ipc.InfocHelper;
import app.report.ipc.ReportConnection;
import app.report.ipc.ReportSerializer;

import app.report.event.EventRecord;

import app.report.util.ConfigHelper;
import app.report.infoc.sdk.util.Logger2;

public class InfocManager
{
  public static String sdkVersion = "3.0.5";
  public static NetworkPolicy reportScope = NetworkPolicy.All;
  public static boolean debugEnabled = false;
  public static String sessionId = null;
  /**
   * Stays null when init receives no DeviceInfo; in that case autoStartEnabled is forced to false
   * instead.
   */
  public static DeviceInfo callback = null;
  public static boolean autoStartEnabled = true;
  public static int maxRetryTimes = 7;
  public static int cacheDays = 30;
  /**
   * Set only by startMultiProcessMode; init copies it into the client and into ConfigHelper.
   */
  public static boolean multiProcessMode;
  public static boolean autoStart;
  
  public static ReportMode getReportState()
  {
    // Reflects the latest state, which MyBroadcastReceiver can change at runtime through
    // setReportStatus.
    return InfocClient.getInstance().reportStatus;
  }
  
  public static void init(Application app, String eventKey, ContentValues commonValues, int seqNum, DeviceInfo deviceInfo)
  {
    // A null deviceInfo turns auto start off and leaves any earlier callback in place.
    if (deviceInfo == null) {
      autoStartEnabled = false;
    } else {
      callback = deviceInfo;
    }
    ReportSerializer serializer = ReportSerializer.getInstance();
    serializer.eventKey = eventKey;
    serializer.commonValues = commonValues;
    serializer.seqNum = seqNum;
    serializer.initialized = true;
    InfocClient client = InfocClient.getInstance();
    Context baseContext = app.getBaseContext();
    client.multiProcessMode = multiProcessMode;
    client.context = baseContext;
    
    // Config storage is either a content provider reached through InfocHelper.uriPrefix
    // (multi-process mode) or a per-package SharedPreferences file named
    // "<package>_infoc_config_pref".
    Context context = app.getBaseContext();
    boolean useProvider = multiProcessMode;
    if (context == null) {
      Logger2.error("init error \uFF0Ccontext is null");
    } else {
      ConfigHelper.useProvider = useProvider;
      if (ConfigHelper.useProvider)
      {
        InfocHelper.appContext = context;
        Context helperContext = InfocHelper.appContext;
        if (helperContext == null) {
          Logger2.error("init error , ContentResolverHelper context == null");
        } else if (InfocHelper.uriPrefix == null) {
          try
          {
            // The provider authority is derived from the host app id declared in the manifest meta-data.
            String hostAppId = helperContext.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData
                .getString("INFOC_SDK_HOST_APP_ID");
            InfocHelper.uriPrefix = new StringBuilder().append("content://").append(hostAppId)
                .append(".infoc.sdk.provider").toString();
          }
          catch (PackageManager.NameNotFoundException e)
          {
            Logger2.logException(e);
          }
        }
      }
      else
      {
        ConfigHelper.sharedPrefs = context.getSharedPreferences(context.getPackageName() + "_infoc_config_pref", 0);
      }
    }
    // The null-handler check makes this auto-poster setup run at most once per client, so a
    // repeated init does not register the receivers again. The setup is skipped entirely unless
    // cacheReportEnabled is set, for example through startMultiProcessMode.
    if (client.context != null && client.handler == null && client.cacheReportEnabled)
    {
      client.handler = new Handler(client.context.getMainLooper());
      try
      {
        Logger2.log("initAutoPoster");
        // Network changes and locale changes are delivered to the client's single shared receiver.
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        client.context.registerReceiver(client.receiver, connectivityFilter);
        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction("android.intent.action.LOCALE_CHANGED");
        client.context.registerReceiver(client.receiver, localeFilter);
        if (Build.VERSION.SDK_INT >= 24)
        {
          client.scheduleJob();
        }
        else
        {
          // Older platforms use an hourly alarm broadcast instead of a scheduled job.
          IntentFilter timerFilter = new IntentFilter();
          timerFilter.addAction("com.cm.base.infoc.kinfoc.ActivityTimer");
          if (Build.VERSION.SDK_INT >= 33) {
            client.context.registerReceiver(client.receiver, timerFilter, Context.RECEIVER_NOT_EXPORTED);
          } else {
            client.context.registerReceiver(client.receiver, timerFilter);
          }
          Intent timerIntent = new Intent();
          timerIntent.setAction("com.cm.base.infoc.kinfoc.ActivityTimer");
          PendingIntent broadcast = PendingIntent.getBroadcast(client.context, 0, timerIntent, 0);
          AlarmManager alarmManager = (AlarmManager)client.context.getSystemService("alarm");
          if (alarmManager != null) {
            // Type 1 is RTC_WAKEUP. The first broadcast fires 12000 ms (12 s) from now, then again
            // every 3600000 ms (one hour).
            alarmManager.setRepeating(1, System.currentTimeMillis() + 12000L, 3600000L, broadcast);
          }
        }
      }
      catch (Exception e)
      {
        Logger2.logException(e);
      }
    }
    // A new tracker is registered on every init call, so calling init twice adds a second tracker.
    app.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
  }
  
  public static void startMultiProcessMode(Context context, boolean enabled)
  {
    Logger2.log("startMultiProcessMode:" + enabled);
    // multiProcessMode becomes true whatever enabled is; enabled only sets cacheReportEnabled,
    // which gates the auto-poster setup in init.
    multiProcessMode = true;
    InfocClient.getInstance().cacheReportEnabled = enabled;
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.cm.base.infoc,broadcast.update_sessionid");
    intentFilter.addAction("com.cm.base.infoc,broadcast.change_report_state");
    intentFilter.addAction("com.cm.base.infoc,broadcast.update_public_data");
    if (Build.VERSION.SDK_INT >= 33) {
      context.registerReceiver(new MyBroadcastReceiver(), intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      context.registerReceiver(new MyBroadcastReceiver(), intentFilter);
    }
    Logger2.log("注册广播");
    // A process without cache reporting binds to InfocService, creating it if needed, and keeps
    // the connection in InfocHelper.serviceConnection.
    if (!enabled)
    {
      InfocHelper.serviceConnection = new ReportConnection();
      Intent service = new Intent(context, InfocService.class);
      boolean bound = context.bindService(service, InfocHelper.serviceConnection, Context.BIND_AUTO_CREATE);
      Logger2.log("bindService:" + bound);
    }
  }
  
  public static void setSessionId(String sessionId)
  {
    InfocManager.sessionId = sessionId;
  }
  
  public static void report(String tableName, ContentValues values, boolean isImmediately)
  {
    InfocClient client = InfocClient.getInstance();
    // While reporting is CLOSED, events are dropped rather than queued; in SAVE_ONLY and OPEN they
    // are enqueued.
    if (client.reportStatus == ReportMode.CLOSED)
    {
      Logger2.log("上报被关闭");
      return;
    }
    Logger2.log("上报数据：tableName:" + tableName);
    EventRecord record = new EventRecord();
    // Immediate events get record type 4 and all others type 1; this method only enqueues the
    // record and sends nothing itself.
    if (isImmediately) {
      record.type = 4;
    } else {
      record.type = 1;
    }
    record.values = values;
    record.name = tableName;
    client.messageQueue.enqueue(record);
  }
  
  public static void setLogEnabled(boolean enabled)
  {
    Logger2.enabled = enabled;
  }
  
  public static void setAutoStart(boolean enabled)
  {
    autoStartEnabled = enabled;
  }
  
  public static void setSaveOnly(boolean saveOnly)
  {
    // The flag is stored in the client's uptime2Enabled field.
    InfocClient.getInstance().uptime2Enabled = saveOnly;
  }
  
  @Deprecated
  public static void reportWithString(String tableName, String json, boolean isImmediately)
  {
    // After the JSON string is converted to ContentValues, this takes the same path as report,
    // including the CLOSED check.
    ContentValues values = InfocHelper.parseToValues(json);
    report(tableName, values, isImmediately);
  }
}
