package com.dianping.eunomia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dianping.eunomia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dp";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
