package com.dravora;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dravora";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "android";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "2017.5.1";
  public static final boolean APP_IS_RELEASE = true;
  public static final boolean APP_IS_LOG = false;
}
