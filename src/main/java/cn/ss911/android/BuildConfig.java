package cn.ss911.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.tencent.tmgp.ikillerss";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qqYsdk";
  public static final int VERSION_CODE = 20190610;
  public static final String VERSION_NAME = "5.06";
}
