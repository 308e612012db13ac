/*
 * Build-time constants for the nantong flavour of the release build: package id, map SDK key,
 * portal base URL, version, debug flag and display name. AppApplication, WebUrls and Permissions
 * read them.
 */
package com.belvalin.android.healthcity_wonders;

/**
 * 自动生成的BuildConfig文件
 */
public final class AppBuildConfig {
  public static final String APPLICATION_ID = "com.belvalin.android.healthcity_wonders.nantong";
  public static final String APP_KEY = "YOUR_IPSMAP_APP_KEY";
  public static final String BASE_URL = "https://portal.example";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nantong";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.1.8";
  // Fields from build type: release
  public static final boolean DEBUG = false;
  // Fields from product flavor: nantong
  public static final boolean ENABLED = true;
  public static final String APP_NAME = "南通";
}
