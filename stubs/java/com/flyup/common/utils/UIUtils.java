/*
 * Stand-in for the flyup framework's UIUtils: the application context and its resources, the
 * main-looper Handler (ModelApplication.getMainHandler()), layout inflation, toasts, dp/px and
 * screen size.
 */
package com.flyup.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.flyup.ui.ModelApplication;

public class UIUtils {

    public static Context getContext() {
        return ModelApplication.getApplication();
    }

    public static Handler getHandler() {
        return ModelApplication.getMainHandler();
    }

    public static ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    public static boolean post(Runnable runnable) {
        return getHandler().post(runnable);
    }

    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        return getHandler().postDelayed(runnable, delayMillis);
    }

    public static View inflate(int layoutId) {
        return inflate(layoutId, null);
    }

    /** Inflates with the parent's layout params but does not attach the view to the parent. */
    public static View inflate(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
    }

    public static int dip2px(int dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static int getScreenWidth() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** Shows a short toast; must be called on the main thread. */
    public static void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        showToast(getContext().getString(resId));
    }

    public static void showToast(String text, int duration) {
        Toast.makeText(getContext(), text, duration).show();
    }

    public static void showLongToast(String text) {
        showToastSafe(text, Toast.LENGTH_LONG);
    }

    /** Shows a short toast from any thread (posted to the main looper when off it). */
    public static void showToastSafe(String text) {
        showToastSafe(text, Toast.LENGTH_SHORT);
    }

    private static void showToastSafe(final String text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(text, duration);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    showToast(text, duration);
                }
            });
        }
    }
}
