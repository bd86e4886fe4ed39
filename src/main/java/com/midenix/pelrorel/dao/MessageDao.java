package com.midenix.pelrorel.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.model.bean.MessageBean;

import java.util.ArrayList;

/**
 * The chat messages of the signed-in user, in message_new. An insert is announced on
 * INSERT_URI/&lt;partner id&gt; (the open chat with that partner listens there) and also stores the
 * conversation in the inbox (ContactsDao); a change of stored messages is announced on UPDATE_URI.
 */
public class MessageDao {
    public static final Uri INSERT_URI = Uri.parse("content://com.midenix.pelrorel.dao/message/insert");
    public static final Uri UPDATE_URI = Uri.parse("content://com.midenix.pelrorel.dao/message/update");

    private static final String TABLE = "message_new";
    /** Messages between the partner (first argument) and me (second), either way. */
    private static final String WHERE_PAIR = "((sendId=? AND receiveId=?) OR (receiveId=? AND sendId=?))";
    /** Messages the partner (first argument) sent to me (second). */
    private static final String WHERE_FROM = "sendId=? AND receiveId=?";

    private static SQLiteDatabase db() {
        return ContactsDao.db();
    }

    private static String me() {
        return UserPreference.getUserId();
    }

    private static String[] pair(String userId, String myId) {
        return new String[]{userId, myId, userId, myId};
    }

    /**
     * Stores a message (or, for a msgId already stored, brings that row up to it) and its
     * conversation. The partner is the receiver of my own messages and the sender of the others.
     */
    public static void insertMsg(MessageBean msg) {
        String me = me();
        boolean mine = msg.getIsCreateByMyself() || (msg.getSendId() != null && msg.getSendId().equals(me));
        String partner = mine ? msg.getReceiveId() : msg.getSendId();
        String id = TextUtils.isEmpty(msg.getMsgId()) ? msg.getClientMsgId() : msg.getMsgId();

        ContentValues v = new ContentValues();
        v.put("msgId", id);
        v.put("typeId", msg.getTypeId());
        v.put("sendId", msg.getSendId());
        v.put("receiveId", msg.getReceiveId());
        v.put("content", msg.getContent());
        v.put("sendTime", msg.getSendTime());
        v.put("readTimeAt", msg.getReadTimeAt());
        v.put("nickname", msg.getNickName());
        v.put("userIcon", msg.getAvatar());
        v.put("msgstatus", msg.getMsgStatus());
        v.put("createdSelf", mine ? 1 : 0);
        v.put("send_state", msg.getSendState());
        v.put("IS_SHOW", msg.getIsShow());
        v.put("sex", msg.getSex());
        v.put("ext", msg.getExt());
        v.put("other_read_state", msg.getOtherReadState());

        SQLiteDatabase db = db();
        boolean inserted;
        db.beginTransaction();
        try {
            inserted = db.update(TABLE, v, "msgId=?", new String[]{id}) == 0;
            if (inserted) {
                db.insert(TABLE, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        ContactsDao.saveConversation(msg, partner, inserted && !mine);
        if (partner != null) {
            ContactsDao.notifyChange(Uri.withAppendedPath(INSERT_URI, partner));
        }
    }

    /**
     * The messages between me and userId sent after lastReadedTime, oldest first (the last one is
     * the newest).
     */
    public static ArrayList<MessageBean> queryAfter(ContentResolver resolver, String userId, long lastReadedTime) {
        ArrayList<MessageBean> list = new ArrayList<>();
        String[] p = pair(userId, me());
        Cursor c = db().query(TABLE, null, WHERE_PAIR + " AND sendTime>?",
                new String[]{p[0], p[1], p[2], p[3], String.valueOf(lastReadedTime)},
                null, null, "sendTime ASC, _id ASC");
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static MessageBean read(Cursor c) {
        MessageBean m = new MessageBean();
        m.setMsgId(c.getString(c.getColumnIndexOrThrow("msgId")));
        m.setClientMsgId(m.getMsgId());
        m.setTypeId(c.getString(c.getColumnIndexOrThrow("typeId")));
        m.setSendId(c.getString(c.getColumnIndexOrThrow("sendId")));
        m.setReceiveId(c.getString(c.getColumnIndexOrThrow("receiveId")));
        m.setContent(c.getString(c.getColumnIndexOrThrow("content")));
        m.setSendTime(c.getLong(c.getColumnIndexOrThrow("sendTime")));
        m.setReadTimeAt(c.getLong(c.getColumnIndexOrThrow("readTimeAt")));
        m.setNickName(c.getString(c.getColumnIndexOrThrow("nickname")));
        m.setAvatar(c.getString(c.getColumnIndexOrThrow("userIcon")));
        m.setMsgStatus(c.getInt(c.getColumnIndexOrThrow("msgstatus")));
        m.setIsCreateByMyself(c.getInt(c.getColumnIndexOrThrow("createdSelf")) == 1);
        m.setSendState(c.getInt(c.getColumnIndexOrThrow("send_state")));
        m.setIsShow(c.getInt(c.getColumnIndexOrThrow("IS_SHOW")));
        m.setSex(c.getInt(c.getColumnIndexOrThrow("sex")));
        m.setExt(c.getString(c.getColumnIndexOrThrow("ext")));
        m.setOtherReadState(c.getInt(c.getColumnIndexOrThrow("other_read_state")));
        return m;
    }

    private static void changed(boolean notify) {
        if (notify) {
            ContactsDao.notifyChange(UPDATE_URI);
        }
    }

    /** Stamps the time I first saw each message userId sent me. */
    public static void updateReadTime(String userId, boolean notify) {
        ContentValues v = new ContentValues();
        v.put("readTimeAt", System.currentTimeMillis());
        db().update(TABLE, v, WHERE_FROM + " AND (readTimeAt IS NULL OR readTimeAt=0)", new String[]{userId, me()});
        changed(notify);
    }

    /** Marks the messages userId sent me as read (msgstatus 1). */
    public static void updateReadState(String userId, boolean notify) {
        ContentValues v = new ContentValues();
        v.put("msgstatus", 1);
        db().update(TABLE, v, WHERE_FROM + " AND (msgstatus IS NULL OR msgstatus=0)", new String[]{userId, me()});
        changed(notify);
    }

    /** Shows (IS_SHOW 1) or hides the messages between userId and myId. */
    public static void updateShow(String userId, String myId, boolean show, boolean notify) {
        ContentValues v = new ContentValues();
        v.put("IS_SHOW", show ? 1 : 0);
        db().update(TABLE, v, WHERE_PAIR, pair(userId, myId));
        changed(notify);
    }

    public static void updateExt(MessageBean msg, boolean notify) {
        ContentValues v = new ContentValues();
        v.put("ext", msg.getExt());
        String id = TextUtils.isEmpty(msg.getMsgId()) ? msg.getClientMsgId() : msg.getMsgId();
        db().update(TABLE, v, "msgId=?", new String[]{id});
        changed(notify);
    }

    public static void deleteByMsgId(String msgId, boolean notify) {
        db().delete(TABLE, "msgId=?", new String[]{msgId});
        changed(notify);
    }

    /** Deletes a message stored before the server gave it an id (stored under its client id). */
    public static void deleteByClientId(String clientMsgId) {
        db().delete(TABLE, "msgId=?", new String[]{clientMsgId});
        changed(true);
    }

    /** Deletes every message between me and userId. */
    public static void deleteByUserId(String userId, boolean notify) {
        db().delete(TABLE, WHERE_PAIR, pair(userId, me()));
        changed(notify);
    }
}
