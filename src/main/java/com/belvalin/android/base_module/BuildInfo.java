/*
 * Compile-time constants for the base module: application id, release build type, an empty
 * flavour, version code and name, and a false debug flag.
 */
package com.belvalin.android.base_module;

/**
 * 自动生成的BuildConfig文件
 */
public final class BuildInfo {
  public static final String APPLICATION_ID = "com.belvalin.android.base_module";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 84;
  public static final String VERSION_NAME = "1.0.84";
  // Fields from build type: release
  public static final boolean DEBUG = false;
}
