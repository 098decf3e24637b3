package com.evlezo.activity;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evlezo.activity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "formal";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "2.2.8";
  public static final String BASE_URL = "http://api.example:8080/tp_app/";
}
