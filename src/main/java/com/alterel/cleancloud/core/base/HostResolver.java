/*
 * Resolves host names to IP address text through InetAddress and keeps each answer in a
 * per-instance map for 300000 ms, which is five minutes. A lookup failure yields the text "Unknown
 * Host", and that text is cached like any address.
 */
package com.alterel.cleancloud.core.base;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

public class HostResolver
{
  private static final long CACHE_TTL_MILLIS = 300000L;
  private HashMap cache = new HashMap();

  public String resolve(String hostName)
  {
    String ip = null;
    // A null or empty host name returns null without any lookup.
    if (!TextUtils.isEmpty(hostName))
    {
      if (!this.cache.isEmpty())
      {
        CacheEntry entry = (CacheEntry)this.cache.get(hostName);
        if (entry != null)
        {
          long now = System.currentTimeMillis();
          // Example: an entry stored at time 0 is reused up to 299999 ms later; at 300000 ms it is
          // re-resolved and its timestamp refreshed in place.
          if (now - entry.timestampMillis < 300000L)
            ip = entry.address;
          else
          {
            entry.address = (ip = resolveHostAddress(hostName));
            entry.timestampMillis = now;
          }
        }
      }

      if (TextUtils.isEmpty(ip))
      {
        ip = resolveHostAddress(hostName);
        this.cache.put(hostName, new CacheEntry(ip));
      }
    }
    return ip;
  }

  public static String resolveHostAddress(String hostName)
  {
    try
    {
      InetAddress address = InetAddress.getByName(hostName);
      if (address != null)
        return address.getHostAddress(); } catch (UnknownHostException e) {
    }
    // Reached on UnknownHostException or a null address, so callers get this text instead of null.
    return "Unknown Host";
  }

  private class CacheEntry {
    public String address;
    public long timestampMillis;

    CacheEntry(String addr) {
      this.address = addr;
      this.timestampMillis = System.currentTimeMillis();
    }
  }
}
