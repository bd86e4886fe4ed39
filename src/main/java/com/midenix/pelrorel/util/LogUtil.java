/*
 * Each method passes the message through String.valueOf, so a null message is logged as "null";
 * the one-argument e uses the tag "pelrorel".
 */
package com.midenix.pelrorel.util;

import android.util.Log;

/**
 * The app's log, written to android.util.Log.
 */
public class LogUtil {
    private static final String DEFAULT_TAG = "pelrorel";

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void e(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }
}
