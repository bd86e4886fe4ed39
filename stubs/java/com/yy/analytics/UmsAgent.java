/*
 * Stand-in for the com.yy.analytics SDK (UmsAgent): keeps the application context given to init
 * and writes the analytics it is handed (setup, activation, events) to android.util.Log instead
 * of sending them to the analytics server.
 */
package com.yy.analytics;

import android.content.Context;
import android.util.Log;

public class UmsAgent {
    private static final String TAG = "UmsAgent";

    /** The application context given to init; null before init. */
    public static Context mContext;

    private static String behaviorPath;
    private static String appLogPath;
    private static String appKey;
    private static String version;
    private static String fid;
    private static String publishTime;

    public static void init(Context context, String behaviorPath, String appLogPath, String appKey, String version,
                            String fid, String publishTime, boolean debug) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        UmsAgent.behaviorPath = behaviorPath;
        UmsAgent.appLogPath = appLogPath;
        UmsAgent.appKey = appKey;
        UmsAgent.version = version;
        UmsAgent.fid = fid;
        UmsAgent.publishTime = publishTime;
        Log.i(TAG, "init key=" + appKey + " version=" + version + " fid=" + fid + " publishTime=" + publishTime
                + " behavior=" + behaviorPath + " appLog=" + appLogPath + " debug=" + debug);
    }

    /** Records that the app was activated (first start) on this device. */
    public static void postActivation(Context context) {
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
        }
        Log.i(TAG, "activation package=" + (context == null ? null : context.getPackageName())
                + " key=" + appKey + " version=" + version + " fid=" + fid + " -> " + behaviorPath);
    }

    /** Records one user action (a click) under its event id. */
    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId + " key=" + appKey + " version=" + version + " fid=" + fid
                + " publishTime=" + publishTime + " -> " + behaviorPath);
    }

    /** Records one app log line. */
    public static void postLog(String tag, String message) {
        Log.i(TAG, "appLog " + tag + ": " + message + " -> " + appLogPath);
    }
}
