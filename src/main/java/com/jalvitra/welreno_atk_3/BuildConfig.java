package com.jalvitra.welreno_atk_3;

/**
 * 自动生成的项目配置 请勿手动编辑
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalvitra.welreno_atk_3";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "atk3";
  public static final int VERSION_CODE = 3433;
  public static final String VERSION_NAME = "3.4.33";
}
