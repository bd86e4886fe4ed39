/*
 * Stand-in for the flyup framework's UserPreference: the signed-in user's id and token, kept in
 * SharedPreferences. A change of user id tells the ModelApplication (onUserChange).
 */
package com.flyup.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.flyup.ui.ModelApplication;

public class UserPreference {
    private static final String NAME = "flyup_user";

    private static SharedPreferences prefs() {
        return ModelApplication.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getUserId() {
        return prefs().getString("userId", "");
    }

    public static String getToken() {
        return prefs().getString("token", "");
    }

    /** Stores the signed-in user; onUserChange runs when the id differs from the stored one. */
    public static void setUser(String userId, String token) {
        boolean changed = !getUserId().equals(userId == null ? "" : userId);
        prefs().edit().putString("userId", userId).putString("token", token).commit();
        if (changed) {
            ModelApplication.userChanged();
        }
    }
}
