/*
 * Keeps the inbox, one contacts_new row per (myId, userId) pair, plus a per-partner profile cache
 * in contacts. Every query and update is scoped to the signed-in user through me(). MessageDao
 * stores a message, then calls saveConversation, and shares db() and notifyChange with this class.
 * Screens observe the three URIs through the content resolver; updateOnLineState and
 * updateLastReadedTime write without announcing anything.
 */
package com.midenix.pelrorel.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.flyup.ui.ModelApplication;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.model.bean.MessageInboxBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox: one row of contacts_new per conversation of the signed-in user (myId) with a partner
 * (userId), holding the newest message, the unread count and the partner's state. Changes are
 * announced on INSERT_URI (a new conversation), UPDATE_URI (a conversation changed or went away)
 * and UPDATE_FIELD_URI (a single field: unread count, show flag).
 */
public class ContactsDao {
    /**
     * The URIs are used here only as keys passed to notifyChange.
     */
    public static final Uri INSERT_URI = Uri.parse("content://com.midenix.pelrorel.dao/contacts/insert");
    public static final Uri UPDATE_URI = Uri.parse("content://com.midenix.pelrorel.dao/contacts/update");
    public static final Uri UPDATE_FIELD_URI = Uri.parse("content://com.midenix.pelrorel.dao/contacts/update_field");

    public static final class ContactsColumns {
        public static final String TABLE = "contacts_new";
        public static final String MY_ID = "myId";
        public static final String USER_ID = "userId";
        public static final String NICK_NAME = "nickName";
        public static final String RECEIVE_ICON = "receiveIcon";
        public static final String CONTENT = "content";
        public static final String TYPE_ID = "typeId";
        public static final String SEND_TIME = "sendTime";
        public static final String LAST_READED_TIME = "lastReadedTime";
        public static final String UNREAD_COUNT = "unreadCount";
        public static final String CONVERSATION_TYPE = "conversationType";
        public static final String IS_SHOW = "isShow";
        public static final String EXT = "ext";
        public static final String VIP_LEVEL = "vip_level";
        public static final String EXPIRE_TIME = "expire_time";
        public static final String ALIPAY_SIGN = "alipaySign";
        public static final String ONLINE = "online";

        /** The columns of version 56; onUpgrade adds the last five to tables of older versions. */
        public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + MY_ID + " CHAR(50)," + USER_ID + " CHAR(50),"
                + NICK_NAME + " CHAR," + RECEIVE_ICON + " CHAR," + CONTENT + " CHAR," + TYPE_ID + " CHAR,"
                + SEND_TIME + " LONG," + LAST_READED_TIME + " LONG," + UNREAD_COUNT + " INTEGER DEFAULT 0,"
                + CONVERSATION_TYPE + " INTEGER DEFAULT 0," + IS_SHOW + " INTEGER DEFAULT 1,"
                + EXT + " CHAR," + VIP_LEVEL + " INTEGER," + EXPIRE_TIME + " LONG,"
                + ALIPAY_SIGN + " INTEGER DEFAULT 0 NOT NULL," + ONLINE + " INTEGER DEFAULT 0 NOT NULL,"
                + "UNIQUE(" + MY_ID + "," + USER_ID + "))";

        private ContactsColumns() {
        }
    }

    /**
     * Arguments go in the order myId, then userId; the UNIQUE(myId, userId) constraint makes this
     * match at most one row.
     */
    private static final String WHERE_ROW = ContactsColumns.MY_ID + "=? AND " + ContactsColumns.USER_ID + "=?";

    /**
     * Package-private so MessageDao writes to the same database; each call asks the shared helper
     * for its writable database.
     */
    static SQLiteDatabase db() {
        return PeanutOpenHelper.getInstance(ModelApplication.getApplication()).getWritableDatabase();
    }

    /**
     * A null observer means no registered observer is skipped.
     */
    static void notifyChange(Uri uri) {
        ModelApplication.getApplication().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Read on every call, so a change of signed-in user applies to the next query.
     */
    private static String me() {
        return UserPreference.getUserId();
    }

    /**
     * Stores a message's conversation (called by MessageDao.insertMsg): a new row, announced on
     * INSERT_URI, or the existing row brought up to the message (if it is not older than the row's
     * newest), announced on UPDATE_URI. An incoming new message raises the unread count. The
     * message's nickname and avatar are the partner's.
     */
    static void saveConversation(MessageBean msg, String partnerId, boolean countUnread) {
        // With no partner id, nothing is stored and nothing is announced.
        if (TextUtils.isEmpty(partnerId)) {
            return;
        }
        SQLiteDatabase db = db();
        String[] args = {me(), partnerId};
        boolean inserted;
        // The transaction keeps the read of the old unread count and send time together with the
        // write that depends on them, so the count is added to atomically.
        db.beginTransaction();
        try {
            saveProfile(db, partnerId, msg.getNickName(), msg.getAvatar());
            ContentValues v = new ContentValues();
            // An empty nickname or avatar leaves the stored one as it is instead of blanking it.
            if (!TextUtils.isEmpty(msg.getNickName())) {
                v.put(ContactsColumns.NICK_NAME, msg.getNickName());
            }
            if (!TextUtils.isEmpty(msg.getAvatar())) {
                v.put(ContactsColumns.RECEIVE_ICON, msg.getAvatar());
            }
            Cursor c = db.query(ContactsColumns.TABLE, new String[]{ContactsColumns.UNREAD_COUNT, ContactsColumns.SEND_TIME},
                    WHERE_ROW, args, null, null, null);
            try {
                inserted = !c.moveToFirst();
                // Column 1 is SEND_TIME. For example, with a row at 1000 and a message at 900,
                // content, type and time stay at the newer message, while nickname, icon and the
                // unread count still change; a message at exactly 1000 replaces them.
                if (inserted || msg.getSendTime() >= c.getLong(1)) {
                    v.put(ContactsColumns.CONTENT, msg.getContent());
                    v.put(ContactsColumns.TYPE_ID, msg.getTypeId());
                    v.put(ContactsColumns.SEND_TIME, msg.getSendTime());
                }
                // A shown message revives a hidden conversation, but a hidden message never hides
                // an existing one.
                if (msg.getIsShow() == 1) {
                    v.put(ContactsColumns.IS_SHOW, 1);
                }
                if (inserted) {
                    v.put(ContactsColumns.MY_ID, me());
                    v.put(ContactsColumns.USER_ID, partnerId);
                    // For a new row, the message's own flag, even 0, replaces the value set above.
                    v.put(ContactsColumns.IS_SHOW, msg.getIsShow());
                    v.put(ContactsColumns.UNREAD_COUNT, countUnread ? 1 : 0);
                    db.insert(ContactsColumns.TABLE, null, v);
                } else {
                    // Column 0 is UNREAD_COUNT; for example, 3 unread plus one new incoming
                    // message gives 4.
                    v.put(ContactsColumns.UNREAD_COUNT, c.getInt(0) + (countUnread ? 1 : 0));
                    db.update(ContactsColumns.TABLE, v, WHERE_ROW, args);
                }
            } finally {
                c.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs after the transaction ends, so observers reread committed data; when an exception
        // escapes, the transaction rolls back and nothing is announced.
        notifyChange(inserted ? INSERT_URI : UPDATE_URI);
    }

    /**
     * An upsert: it tries an update first and inserts only when no row matched; when both values
     * are empty it writes nothing.
     */
    private static void saveProfile(SQLiteDatabase db, String userId, String nickName, String icon) {
        ContentValues v = new ContentValues();
        if (!TextUtils.isEmpty(nickName)) {
            v.put(ContactsContract.Contacts.NICK_NAME, nickName);
        }
        if (!TextUtils.isEmpty(icon)) {
            v.put(ContactsContract.Contacts.ICON, icon);
        }
        if (v.size() == 0) {
            return;
        }
        String[] args = {userId};
        if (db.update(ContactsContract.Contacts.TABLE, v, ContactsContract.Contacts.USER_ID + "=?", args) == 0) {
            v.put(ContactsContract.Contacts.USER_ID, userId);
            db.insert(ContactsContract.Contacts.TABLE, null, v);
        }
    }

    /** The shown conversations, newest first. */
    public static List<MessageInboxBean> queryAll() {
        // Rows hidden through updateShow (isShow 0) are left out.
        return read(ContactsColumns.MY_ID + "=? AND " + ContactsColumns.IS_SHOW + "=1", new String[]{me()});
    }

    /** The conversations whose newest message is older than time. */
    public static List<MessageInboxBean> query(long time) {
        // Unlike queryAll, this includes hidden conversations.
        return read(ContactsColumns.MY_ID + "=? AND " + ContactsColumns.SEND_TIME + "<?",
                new String[]{me(), String.valueOf(time)});
    }

    /** Deletes the conversations whose newest message is older than time. */
    public static void deleteByTime(long time, boolean notify) {
        // Only contacts_new rows are removed; the messages and the contacts profile stay.
        db().delete(ContactsColumns.TABLE, ContactsColumns.MY_ID + "=? AND " + ContactsColumns.SEND_TIME + "<?",
                new String[]{me(), String.valueOf(time)});
        if (notify) {
            notifyChange(UPDATE_URI);
        }
    }

    /** Deletes one conversation from the inbox (its messages stay). */
    public static void delete(MessageInboxBean bean, boolean notify) {
        // Only bean.getUserId() is read from the bean.
        db().delete(ContactsColumns.TABLE, WHERE_ROW, new String[]{me(), bean.getUserId()});
        if (notify) {
            notifyChange(UPDATE_URI);
        }
    }

    /** Stores whether the partner is online (1) or not (0); the caller reloads. */
    public static void updateOnLineState(String userId, int online) {
        ContentValues v = new ContentValues();
        v.put(ContactsColumns.ONLINE, online);
        // No notification is sent here; observers learn of it only when the caller reloads.
        db().update(ContactsColumns.TABLE, v, WHERE_ROW, new String[]{me(), userId});
    }

    public static void updateUnreadCountZero(String userId, boolean notify) {
        ContentValues v = new ContentValues();
        v.put(ContactsColumns.UNREAD_COUNT, 0);
        db().update(ContactsColumns.TABLE, v, WHERE_ROW, new String[]{me(), userId});
        if (notify) {
            // Announced on the field URI, so listeners can tell a count change from a new or
            // removed conversation.
            notifyChange(UPDATE_FIELD_URI);
        }
    }

    /** Sets the last message the conversation shows. */
    public static void updateContent(String userId, String content, boolean notify) {
        ContentValues v = new ContentValues();
        v.put(ContactsColumns.CONTENT, content);
        db().update(ContactsColumns.TABLE, v, WHERE_ROW, new String[]{me(), userId});
        if (notify) {
            notifyChange(UPDATE_URI);
        }
    }

    /** Zeroes the unread count of every conversation. */
    public static void updateAllUnreadCountZero(boolean notify) {
        ContentValues v = new ContentValues();
        v.put(ContactsColumns.UNREAD_COUNT, 0);
        db().update(ContactsColumns.TABLE, v, ContactsColumns.MY_ID + "=?", new String[]{me()});
        if (notify) {
            // Announced on UPDATE_URI, unlike the single-row count reset, which uses
            // UPDATE_FIELD_URI.
            notifyChange(UPDATE_URI);
        }
    }

    public static void updateLastReadedTime(MessageInboxBean bean) {
        ContentValues v = new ContentValues();
        v.put(ContactsColumns.LAST_READED_TIME, bean.getLastReadedTime());
        // No notification is sent for this write.
        db().update(ContactsColumns.TABLE, v, WHERE_ROW, new String[]{me(), bean.getUserId()});
    }

    public static void updateShow(String userId, boolean show, boolean notify) {
        ContentValues v = new ContentValues();
        v.put(ContactsColumns.IS_SHOW, show ? 1 : 0);
        db().update(ContactsColumns.TABLE, v, WHERE_ROW, new String[]{me(), userId});
        if (notify) {
            notifyChange(UPDATE_FIELD_URI);
        }
    }

    /** The partner's icon as their newest message gave it, or null. */
    public static String findUserIconById(String userId) {
        // Reads the contacts profile table, which delete and deleteByTime do not touch, so the
        // icon outlives the inbox row.
        Cursor c = db().query(ContactsContract.Contacts.TABLE, new String[]{ContactsContract.Contacts.ICON},
                ContactsContract.Contacts.USER_ID + "=?", new String[]{userId}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static List<MessageInboxBean> read(String where, String[] args) {
        List<MessageInboxBean> list = new ArrayList<>();
        // A null column list selects every column; getColumnIndexOrThrow below throws if a table
        // lacks one of them.
        Cursor c = db().query(ContactsColumns.TABLE, null, where, args, null, null, ContactsColumns.SEND_TIME + " DESC");
        try {
            while (c.moveToNext()) {
                MessageInboxBean bean = new MessageInboxBean();
                bean.setUserId(c.getString(c.getColumnIndexOrThrow(ContactsColumns.USER_ID)));
                bean.setNickName(c.getString(c.getColumnIndexOrThrow(ContactsColumns.NICK_NAME)));
                bean.setReceiveIcon(c.getString(c.getColumnIndexOrThrow(ContactsColumns.RECEIVE_ICON)));
                bean.setContent(c.getString(c.getColumnIndexOrThrow(ContactsColumns.CONTENT)));
                bean.setTypeId(c.getString(c.getColumnIndexOrThrow(ContactsColumns.TYPE_ID)));
                bean.setSendTime(c.getLong(c.getColumnIndexOrThrow(ContactsColumns.SEND_TIME)));
                bean.setLastReadedTime(c.getLong(c.getColumnIndexOrThrow(ContactsColumns.LAST_READED_TIME)));
                bean.setUreadCount(c.getInt(c.getColumnIndexOrThrow(ContactsColumns.UNREAD_COUNT)));
                bean.setConversationType(c.getInt(c.getColumnIndexOrThrow(ContactsColumns.CONVERSATION_TYPE)));
                bean.setIsShow(c.getInt(c.getColumnIndexOrThrow(ContactsColumns.IS_SHOW)));
                bean.setOnline(c.getInt(c.getColumnIndexOrThrow(ContactsColumns.ONLINE)));
                list.add(bean);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
