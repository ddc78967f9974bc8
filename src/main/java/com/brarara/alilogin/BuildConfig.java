package com.brarara.alilogin;

public final class BuildConfig {
  public static final boolean debug = false;

  public static final String applicationId = "com.brarara.alilogin";

  public static final String buildType = "release";
}
