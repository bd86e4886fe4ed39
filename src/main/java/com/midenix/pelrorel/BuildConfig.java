package com.midenix.pelrorel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelrorel.dxfjy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Dxsp_110001";
  public static final int VERSION_CODE = 93;
  public static final String VERSION_NAME = "1.0.3";
  // Values from build type: release
  public static final boolean LOG_DEBUG = false;
  public static final String URL_HOST = "http://app.service.example";
  public static final String URL_IM_HOST = "http://push.service.example:9094";
  public static final String URL_UPLOAD_IMAGE_HOST = "http://imgupload.service.example";
  public static final String URL_UPLOAD_VIDEO_HOST = "http://video.static.media.example";
  public static final String URL_UPLOAD_VIDEO_JJ_HOST = "http://vupload.media.example/upload";
  // Values from product flavor: Dxsp
  public static final String FLAVOR_brand = "Dxsp";
  // Fields from product flavor: Dxsp
  public static final String WX_ID = "YOUR_WX_APP_ID";
  public static final String WX_SECRET = "YOUR_WX_APP_SECRET";
  public static final String QQ_ID = "";
  public static final String QQ_SECRET = "";
  // Values from product flavor: _110001
  public static final String FLAVOR_channel = "_110001";
  // Fields from product flavor: _110001
  public static final String PUBLISH_TIME = "2018020212";
}
