package com.brarara.wcs;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brarara.wcs";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "channel31";
  public static final int VERSION_CODE = 125;
  public static final String VERSION_NAME = "3.2.4";
  public static final boolean DEBUG_LOG_ENABLED = false;
  public static final boolean TEST_MODE = false;
}
