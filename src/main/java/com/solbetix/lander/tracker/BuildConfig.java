package com.solbetix.lander.tracker;

/**
 * Automatic generation of compile configuration class
 * */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solbetix.lander.tracker";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.0.05";
}
