package com.midenix.pelrorel.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.flyup.ui.ModelApplication;
import com.midenix.pelrorel.model.bean.User;

/**
 * The accounts signed in on this device, in the user table (one row per account, keyed by
 * mobileNo), for signing in again without asking.
 */
public class OnePeanutContract {
    private static final String TABLE = "user";

    private static SQLiteDatabase db() {
        return PeanutOpenHelper.getInstance(ModelApplication.getApplication()).getWritableDatabase();
    }

    /**
     * Stores the account just signed in, replacing an earlier row of the same account, with the
     * sign-in time as logintime.
     */
    public static void saveUser(ContentResolver resolver, User user) {
        String mobileNo = user.getMobileNo() == null ? "" : user.getMobileNo();
        long loginTime = user.getLogintime() > 0 ? user.getLogintime() : System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put("mobileNo", mobileNo);
        v.put("token", user.getToken());
        v.put("userId", user.getUserId());
        v.put("password", user.getPassword());
        v.put("nickname", user.getNickname());
        v.put("sex", user.getSex());
        v.put("logintime", loginTime);
        v.put("portrait_path", user.getPortrait_path());
        v.put("portrait_path_state", user.getPortrait_path_state());
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete(TABLE, "userId=? OR mobileNo=?", new String[]{String.valueOf(user.getUserId()), mobileNo});
            db.insert(TABLE, null, v);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The account with the newest logintime, or null when none is stored. */
    public static User getNewestUser(ContentResolver resolver) {
        Cursor c = db().query(TABLE, null, null, null, null, null, "logintime DESC", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            User user = new User();
            user.setMobileNo(c.getString(c.getColumnIndexOrThrow("mobileNo")));
            user.setToken(c.getString(c.getColumnIndexOrThrow("token")));
            user.setUserId(c.getString(c.getColumnIndexOrThrow("userId")));
            user.setPassword(c.getString(c.getColumnIndexOrThrow("password")));
            user.setNickname(c.getString(c.getColumnIndexOrThrow("nickname")));
            user.setSex(c.getInt(c.getColumnIndexOrThrow("sex")));
            user.setLogintime(c.getLong(c.getColumnIndexOrThrow("logintime")));
            user.setPortrait_path(c.getString(c.getColumnIndexOrThrow("portrait_path")));
            user.setPortrait_path_state(c.getInt(c.getColumnIndexOrThrow("portrait_path_state")));
            return user;
        } finally {
            c.close();
        }
    }
}
