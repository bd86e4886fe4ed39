package com.midenix.pelrorel.util;

import android.content.Context;
import android.widget.Toast;

import com.midenix.pelrorel.BuildConfig;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.model.bean.User;
import com.midenix.pelrorel.model.bean.UserView;

/**
 * Build settings (host, version, channel) and facts about the signed-in user.
 */
public class ToolsUtil {

    /** The app server; the setting "pelrorel.host" points it elsewhere (tests, the start command). */
    public static String host() {
        return System.getProperty("pelrorel.host", BuildConfig.URL_HOST);
    }

    public static String getVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /** The channel id, the digits of the channel flavour ("_110001" gives "110001"). */
    public static String getFid(Context context) {
        String fid = BuildConfig.FLAVOR_channel.replaceAll("[^0-9]", "");
        return fid.length() == 0 ? "0" : fid;
    }

    public static String getPublishTime() {
        return BuildConfig.PUBLISH_TIME;
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    /** Whether registration here is the one-step kind (the setting "simpleRegist" says so). */
    public static boolean isSimpleRegist() {
        return SharePreferenceUtil.getBoolean("simpleRegist", false);
    }

    /** The signed-in user is a man (sex 0), by the profile when loaded, else by the account. */
    public static boolean isMan() {
        UserView userView = loadedUserView();
        if (userView != null) {
            return userView.getSex() == 0;
        }
        return MyApplication.getInstance().getCurrentUser().getSex() == 0;
    }

    /** The signed-in user is a VIP (vip level above 0 in the account or the profile). */
    public static boolean isVip() {
        User user = MyApplication.getInstance().getCurrentUser();
        if (user.getVipLevel() > 0) {
            return true;
        }
        UserView userView = loadedUserView();
        return userView != null && userView.getVipLevel() > 0;
    }

    /** The signed-in user is in test group "A" or "B" (as the server assigned it in the profile). */
    public static boolean isAorB() {
        UserView userView = loadedUserView();
        if (userView == null || userView.getAbGroup() == null) {
            return false;
        }
        String group = userView.getAbGroup().trim();
        return "A".equalsIgnoreCase(group) || "B".equalsIgnoreCase(group);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** The profile of the signed-in user, or null before one has been loaded. */
    private static UserView loadedUserView() {
        UserView userView = MyApplication.getInstance().getUserView();
        return userView == null || StringUtil.isEmpty(userView.getUserId()) ? null : userView;
    }
}
