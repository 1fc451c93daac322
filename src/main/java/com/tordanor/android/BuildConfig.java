package com.tordanor.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.overall.tv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "set";
  public static final int VERSION_CODE = 129;
  public static final String VERSION_NAME = "2.129.34";
  // Fields from build type: release
  public static final String SERVER_URL = "https://mw.iptv-provider.example";
  public static final Boolean STB_LAUNCHER = false;
}
