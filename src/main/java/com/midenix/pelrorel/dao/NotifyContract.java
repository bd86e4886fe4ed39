/*
 * Stores the signed-in user's notices in the notify table and reads them back for that user only.
 * Each write goes through db(), then announces the change on one of the two URIs with
 * notifyChange(), so observers reload after the row is already written. Every query filters on
 * toUserId taken from me() at call time, and the cursor of a list query goes through read(), which
 * builds the objects and closes the cursor. asycSetReadYesForAllNotifies runs its update on a pool
 * thread; the other methods run on the caller's thread.
 */
package com.midenix.pelrorel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.flyup.common.utils.ThreadManager;
import com.flyup.ui.ModelApplication;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.model.bean.NotifyCommonObj;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's notices, in the notify table. A new notice is announced on INSERT_NOTIFY, a
 * changed or deleted one on UPDATE_NOTIFY.
 */
public class NotifyContract {
    /**
     * Observers of INSERT_NOTIFY learn of new rows; observers of UPDATE_NOTIFY learn of read-state
     * changes and deletions alike.
     */
    public static final Uri INSERT_NOTIFY = Uri.parse("content://com.midenix.pelrorel.dao/notify/insert");
    public static final Uri UPDATE_NOTIFY = Uri.parse("content://com.midenix.pelrorel.dao/notify/update");

    private static final String TABLE = "notify";

    /**
     * A null context falls back to the application context, so callers without a Context can still
     * reach the database.
     */
    private static SQLiteDatabase db(Context context) {
        Context ctx = context != null ? context : ModelApplication.getApplication();
        return PeanutOpenHelper.getInstance(ctx).getWritableDatabase();
    }

    /**
     * Passes no observer to skip, so every observer registered for the URI is told, including one
     * registered by the caller.
     */
    private static void notifyChange(Context context, Uri uri) {
        Context ctx = context != null ? context : ModelApplication.getApplication();
        ctx.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Read on each call, so after an account switch the queries use the new user's id.
     */
    private static String me() {
        return UserPreference.getUserId();
    }

    /** Stores a notice (replacing one with the same msgId). */
    public static void insert(Context context, NotifyCommonObj notify) {
        ContentValues v = new ContentValues();
        v.put("msgId", notify.getMsgId());
        v.put("idtype", notify.getIdtype());
        v.put("title", notify.getTitle());
        v.put("content", notify.getContent());
        v.put("groupType", notify.getGroupType());
        v.put("sendId", notify.getSendId());
        v.put("sendUserIcon", notify.getSendUserIcon());
        v.put("sendUserNickName", notify.getSendUserNickName());
        v.put("toUserId", notify.getToUserId());
        v.put("isRead", notify.getIsRead());
        v.put("sendTime", notify.getSendTime());
        v.put("lifeTime", notify.getLifeTime());
        v.put("ext", notify.getExt());
        // The notice is announced after the write returns, so a listener that re-queries sees the
        // new row.
        db(context).insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(context, INSERT_NOTIFY);
    }

    /** Writes back the notice's read state. */
    public static void update(Context context, NotifyCommonObj notify) {
        ContentValues v = new ContentValues();
        v.put("isRead", notify.getIsRead());
        // Only isRead is written; the other columns of the row keep their stored values. The
        // change is announced even when no row had this msgId.
        db(context).update(TABLE, v, "msgId=?", new String[]{notify.getMsgId()});
        notifyChange(context, UPDATE_NOTIFY);
    }

    /** Marks all my notices read, on a pool thread. */
    public static void asycSetReadYesForAllNotifies(final Context context) {
        // The application context is taken so the queued task holds no reference to the calling
        // screen.
        final Context app = context != null ? context.getApplicationContext() : ModelApplication.getApplication();
        // The user id is read on the calling thread before the task is queued, so the update
        // applies to the user signed in at the time of the call.
        final String me = me();
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                ContentValues v = new ContentValues();
                v.put("isRead", 1);
                // The isRead=0 clause limits the write to unread rows, so notices already read are
                // left alone.
                db(app).update(TABLE, v, "toUserId=? AND isRead=0", new String[]{me});
                notifyChange(app, UPDATE_NOTIFY);
            }
        });
    }

    public static void deleteNotify(Context context, NotifyCommonObj notify) {
        db(context).delete(TABLE, "msgId=?", new String[]{notify.getMsgId()});
        notifyChange(context, UPDATE_NOTIFY);
    }

    /**
     * How many of my notices have the read state isRead ("0" unread, "1" read), of the kind type
     * ("1" like, "2" look; "" all kinds).
     */
    public static long findCountByReadState(Context context, String isRead, String type) {
        // A null or empty type counts every kind. For example, type "" runs toUserId=? AND
        // isRead=?, while type "1" also adds idtype=?.
        if (TextUtils.isEmpty(type)) {
            return DatabaseUtils.queryNumEntries(db(context), TABLE, "toUserId=? AND isRead=?",
                    new String[]{me(), isRead});
        }
        return DatabaseUtils.queryNumEntries(db(context), TABLE, "toUserId=? AND isRead=? AND idtype=?",
                new String[]{me(), isRead, type});
    }

    /** My notices of a group, newest first, at most limit. */
    public static List<NotifyCommonObj> findAllByGroupType(Context context, String groupType, int limit) {
        // The int limit becomes the LIMIT clause, so limit 20 yields at most the 20 newest rows.
        return read(db(context).query(TABLE, null, "toUserId=? AND groupType=?", new String[]{me(), groupType},
                null, null, "sendTime DESC", String.valueOf(limit)));
    }

    /**
     * Older notices of a group, newest first: those sent no later than lastRecordTime (0 = no bound),
     * within limit ("offset,count").
     */
    public static List<NotifyCommonObj> findMoreHistory(Context context, long lastRecordTime, String groupType, String limit) {
        String where = "toUserId=? AND groupType=?";
        String[] args = {me(), groupType};
        // The bound is inclusive, so a notice sent exactly at lastRecordTime is returned again.
        // The args array is rebuilt to three entries to match the three placeholders.
        if (lastRecordTime > 0) {
            where += " AND sendTime<=?";
            args = new String[]{me(), groupType, String.valueOf(lastRecordTime)};
        }
        // limit must not be null, because trim() is called on it. A value such as " 20,10 " is
        // passed as "20,10".
        return read(db(context).query(TABLE, null, where, args, null, null, "sendTime DESC", limit.trim()));
    }

    /**
     * Turns each cursor row into a NotifyCommonObj, in query order. An empty cursor yields an
     * empty list.
     */
    private static List<NotifyCommonObj> read(Cursor c) {
        List<NotifyCommonObj> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                NotifyCommonObj n = new NotifyCommonObj();
                // getColumnIndexOrThrow throws when a column is missing. The finally block below
                // still closes the cursor.
                n.setMsgId(c.getString(c.getColumnIndexOrThrow("msgId")));
                n.setIdtype(c.getString(c.getColumnIndexOrThrow("idtype")));
                n.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                n.setContent(c.getString(c.getColumnIndexOrThrow("content")));
                n.setGroupType(c.getInt(c.getColumnIndexOrThrow("groupType")));
                n.setSendId(c.getString(c.getColumnIndexOrThrow("sendId")));
                n.setSendUserIcon(c.getString(c.getColumnIndexOrThrow("sendUserIcon")));
                n.setSendUserNickName(c.getString(c.getColumnIndexOrThrow("sendUserNickName")));
                n.setToUserId(c.getString(c.getColumnIndexOrThrow("toUserId")));
                n.setIsRead(c.getInt(c.getColumnIndexOrThrow("isRead")));
                n.setSendTime(c.getLong(c.getColumnIndexOrThrow("sendTime")));
                n.setLifeTime(c.getString(c.getColumnIndexOrThrow("lifeTime")));
                n.setExt(c.getString(c.getColumnIndexOrThrow("ext")));
                list.add(n);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
