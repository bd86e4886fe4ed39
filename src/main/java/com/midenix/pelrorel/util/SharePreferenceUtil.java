/*
 * Every call fetches the application's default SharedPreferences. Each save uses apply, so the new
 * value can be read at once while the disk write happens in the background.
 */
package com.midenix.pelrorel.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.flyup.ui.ModelApplication;

/**
 * The app's settings, kept in the application's default SharedPreferences.
 */
public class SharePreferenceUtil {
    /**
     * Stored as an int, read by getPayStatus and written by savePayStatus.
     */
    private static final String KEY_PAY_STATUS = "payStatus";

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ModelApplication.getApplication());
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void saveBoolean(String key, boolean value) {
        // apply, not commit: a failed disk write is not reported to the caller.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void saveString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /** 0 until a payment state is stored: the user has not paid. */
    public static int getPayStatus() {
        return getPreferences().getInt(KEY_PAY_STATUS, 0);
    }

    public static void savePayStatus(int status) {
        getPreferences().edit().putInt(KEY_PAY_STATUS, status).apply();
    }
}
