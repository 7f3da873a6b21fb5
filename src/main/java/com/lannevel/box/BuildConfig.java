package com.lannevel.box;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.video.kd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "360";
  public static final int VERSION_CODE = 20191225;
  public static final String VERSION_NAME = "1.0.0.0";
  // Fields from build type: release
  public static final boolean LOG_ENABLE = false;
  public static final String app_host = "http://api.app.example";
  public static final boolean user_host_test_api = false;
  public static final boolean video_test_api = false;
}
