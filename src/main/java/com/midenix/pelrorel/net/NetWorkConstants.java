package com.midenix.pelrorel.net;

import com.midenix.pelrorel.BuildConfig;

/**
 * Upload hosts handed to APIClient.init.
 */
public class NetWorkConstants {
    public static final String URL_VIDEO_UPLOAD_HOST = BuildConfig.URL_UPLOAD_VIDEO_HOST;
    public static final String URL_IMAGE_UPLOAD_HOST = BuildConfig.URL_UPLOAD_IMAGE_HOST;
}
