package com.obrato.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.obrato.app";

  // Field from build type: release
  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 522197561;

  public static final String VERSION_NAME = "2.34.3";
}
