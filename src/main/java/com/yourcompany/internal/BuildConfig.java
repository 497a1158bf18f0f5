package com.yourcompany.internal;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "tv.belsario";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 247;
  public static final String VERSION_NAME = "6.7.7-ug-rc9";
  public static final String FLAVOR = "normal";
}
