/*
 * Bound service that exposes a ReportInterface binder and forwards each call to the InfocClient
 * singleton in its own process. reportInfo goes to onResume, reportInfoNow goes to onPause, and
 * getInfo returns the client's sessionId.
 */
package com.cm.base.infoc.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.report.ipc.InfocClient;
import app.report.ipc.ReportInterface;

public class InfocService
  extends Service
{
  public ServiceStub binder;
  
  @Override
  public IBinder onBind(Intent intent)
  {
    return binder;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // The binder is created in onCreate, which the platform runs before onBind, so onBind never
    // returns null.
    binder = new ServiceStub();
  }
  
  public final class ServiceStub
    extends ReportInterface.ReportInterfaceStub
  {
    private ServiceStub() {}
    
    @Override
    public void reportInfo(String info)
    {
      InfocClient.getInstance().onResume(info);
    }
    
    @Override
    public String getInfo()
    {
      return InfocClient.getInstance().sessionId;
    }
    
    @Override
    public void reportInfoNow(String info)
    {
      InfocClient.getInstance().onPause(info);
    }
  }
}
