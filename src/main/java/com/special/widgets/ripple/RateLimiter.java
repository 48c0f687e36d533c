/*
 * Drops unforced trigger calls made within intervalMillis of the last unforced fire; forced calls
 * run onFire and leave the timestamp as it is.
 */
package com.special.widgets.ripple;

public class RateLimiter {
  private long lastFireTime = 0;
  private int intervalMillis = 15;

  public synchronized void trigger(boolean force) {
    if (force) {
      onFire();
    } else {
      if (System.currentTimeMillis() - lastFireTime < intervalMillis) {
        return;
      }
      lastFireTime = System.currentTimeMillis();
      onFire();
    }
  }

  protected void onFire() {
  }
}
