package com.solmera.gundam.mg;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.solmera.gundam.mg.normal";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normal";
  public static final int VERSION_CODE = 810;
  public static final String VERSION_NAME = "9.1.0";
}
