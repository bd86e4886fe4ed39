package com.midenix.pelrorel.util;

import android.util.Log;

import com.yy.analytics.UmsAgent;

/**
 * Error lines for the app log: written to the device log and handed to analytics.
 */
public class AppLogs {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        UmsAgent.postLog(tag, msg);
    }
}
