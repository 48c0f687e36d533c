/*
 * Base Application that keeps static handles to the running application and its first base
 * context, so code without a Context can reach them. It also gives subclasses an empty
 * onInitialize hook.
 */
package com.special.base.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import java.util.Locale;

public class BaseApplication extends Application {

  @SuppressLint("StaticFieldLeak")
  public static BaseApplication instance;

  @SuppressLint("StaticFieldLeak")
  protected static Context appContext;
  private static Locale locale;

  @Override
  public void onCreate() {
    super.onCreate();
    // Set only in onCreate, so getInstance returns null before that.
    instance = this;
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);

    // Only the first base context is kept, and getAppContext returns null until attachBaseContext
    // has run.
    if (appContext == null) {
      appContext = base;
    }
  }

  public static Context getAppContext() {
    return appContext;
  }

  public static BaseApplication getInstance() {
    return instance;
  }

  public void onInitialize() {
    // no ops, this can be overridden in subclass
  }

}
