package com.alterel.lite_cn;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.clean.android.baomaclean";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "publishXfwifi";
  public static final int VERSION_CODE = 10000005;
  public static final String VERSION_NAME = "3.0.0";
  public static final String FLAVOR_mode = "publish";
  public static final String FLAVOR_prod = "xfwifi";
}
