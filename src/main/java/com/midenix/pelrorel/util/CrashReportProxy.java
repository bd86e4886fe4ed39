/*
 * Installs a default uncaught-exception handler once per process. On a crash, the handler logs the
 * error, writes the thread name and stack trace to a timestamped file, and then calls the handler
 * that was installed before.
 */
package com.midenix.pelrorel.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash reporting: an uncaught exception is logged and written to a report file under the app's
 * files dir ("crash/"), then handed on to the handler that was installed before.
 */
public class CrashReportProxy {
    private static final String TAG = "CrashReportProxy";
    /**
     * Together with the synchronized init, this makes later calls return early, so the handler is
     * never wrapped twice.
     */
    private static volatile boolean installed;

    public static synchronized void init(Context context) {
        if (installed) {
            return;
        }
        installed = true;
        // The directory is resolved once, from the application context, when init runs.
        final File dir = new File(context.getApplicationContext().getFilesDir(), "crash");
        // Captured before the replacement on the next line; reading it afterwards would return the
        // new handler itself.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                LogUtil.e(TAG, "crash in " + thread.getName(), throwable);
                try {
                    // Runs on every crash, so the directory is recreated if it was removed.
                    dir.mkdirs();
                    // Names with millisecond precision sort in time order, and two crashes within
                    // the same second still get different files.
                    String name = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date()) + ".txt";
                    try (PrintWriter out = new PrintWriter(new FileOutputStream(new File(dir, name)))) {
                        out.println("thread: " + thread.getName());
                        throwable.printStackTrace(out);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "cannot write crash report", e);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
