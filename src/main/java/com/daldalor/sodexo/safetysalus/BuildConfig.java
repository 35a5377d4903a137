package com.daldalor.sodexo.safetysalus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.sodexo.safetysalus";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "2.0.2";
  public static final String ENV = "release";
}
