package com.lordedex.api;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.lordedex.api";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1651216004;
  public static final String VERSION_NAME = "6.7.0-alpha3";
  public static final String FULL_HEAD_COMMIT = "4ad75ca7c5a82fa66dd38dffc99e9dae6ba684e8";
}
