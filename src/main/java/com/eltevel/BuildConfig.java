package com.eltevel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.eltevel.wallpapers_3d";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wallpapers_3d";
  public static final int VERSION_CODE = 44;
  public static final String VERSION_NAME = "14.02.2019-wallpapers_3d";
}
