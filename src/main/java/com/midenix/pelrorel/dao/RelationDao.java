package com.midenix.pelrorel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.midenix.pelrorel.model.bean.Relation;

/**
 * The relation with each partner as the server last gave it, kept as JSON in user_relations
 * (one row per partner user id).
 */
public class RelationDao {
    private static final String TABLE = "user_relations";

    public static void save(Context context, String userId, Relation relation) {
        if (userId == null || relation == null) {
            return;
        }
        SQLiteDatabase db = PeanutOpenHelper.getInstance(context).getWritableDatabase();
        long now = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put("updatedAt", now);
        v.put("json", JSON.toJSONString(relation));
        if (db.update(TABLE, v, "_id=?", new String[]{userId}) == 0) {
            v.put("_id", userId);
            v.put("createdAt", now);
            db.insert(TABLE, null, v);
        }
    }

    /** The stored relation with userId, or null. */
    public static Relation get(Context context, String userId) {
        Cursor c = PeanutOpenHelper.getInstance(context).getWritableDatabase()
                .query(TABLE, new String[]{"json"}, "_id=?", new String[]{userId}, null, null, null);
        try {
            return c.moveToFirst() ? JSON.parseObject(c.getString(0), Relation.class) : null;
        } finally {
            c.close();
        }
    }
}
