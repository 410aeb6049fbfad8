package com.toyotaconnected.share;

/** The app's build values, as the Android build would generate them from the manifest. */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.toyotaconnected.share";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
