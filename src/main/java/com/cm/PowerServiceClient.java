/*
 * Looks up the "cmx.power" system binder once, at construction, and wraps it as an ICMCore proxy.
 * Any failure during the lookup leaves the proxy null, which isPowerServiceAvailable then reports
 * as false.
 */
package com.cm;

import android.os.IBinder;

import com.britenor.power.ICMCore;

public class PowerServiceClient
{
  private ICMCore powerService = null;
  
  public PowerServiceClient()
  {
    try
    {
      // ServiceManager is a hidden API, so the binder is fetched through reflection.
      this.powerService = ICMCore.Stub.asInterface((IBinder)Class.forName("android.os.ServiceManager").getMethod("getService", new Class[] { String.class }).invoke(null, new Object[] { "cmx.power" }));
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      this.powerService = null;
    }
  }
  
  public boolean isPowerServiceAvailable()
  {
    return this.powerService != null;
  }
  
  public ICMCore getPowerService()
  {
    // Returns null when the lookup in the constructor failed.
    return this.powerService;
  }
}
