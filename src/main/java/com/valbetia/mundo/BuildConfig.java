package com.valbetia.mundo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valbetia.mundo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "";
  /** 入口页面 */
  public static final String ENTRY_PAGE = "index.html";
  /** 离线地址 */
  public static final String OFFLINE_URL = "http://cdn.example/offline.json";
  /** 离线版本 */
  public static final int OFFLINE_VERSION = 301;
}
