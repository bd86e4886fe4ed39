/*
 * Stand-in for the flyup framework's ModelApplication: the Application base class that keeps the
 * process's Application for the framework's helpers and hears about user changes.
 */
package com.flyup.ui;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class ModelApplication extends Application {
    private static ModelApplication application;
    private static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static ModelApplication getApplication() {
        return application;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    protected boolean isDebug() {
        return false;
    }

    /** Called (through userChanged) when the signed-in user id changes. */
    protected void onUserChange() {
    }

    public static void userChanged() {
        application.onUserChange();
    }
}
