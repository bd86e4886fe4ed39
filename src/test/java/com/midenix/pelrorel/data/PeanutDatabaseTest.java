package com.midenix.pelrorel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.dao.PeanutOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * PeanutOpenHelper on a real SQLite database — a new install creates every table; an upgrade
 * from an older version keeps contacts_new and adds the columns its ALTERs name.
 */
@RunWith(RobolectricTestRunner.class)
public class PeanutDatabaseTest {
    /**
     * Every table the current schema must contain, checked after a fresh install and after each
     * upgrade.
     */
    private static final List<String> TABLES = Arrays.asList("user", "contacts", "contacts_new", "message",
            "message_new", "objects", "chatdao", "draft", "visitor", "notify", "user_relations", "config_data",
            "pushdao", "inviteperfectinfo_new", "fans", "rewards", "gfmessage", "one_say_hi_table", "interaction");
    /**
     * The columns the upgrade's ALTERs add to contacts_new; the version 48 and 49 starting schemas
     * already hold the first three and the first four, so each test leaves the rest to the
     * upgrade.
     */
    private static final List<String> ALTER_COLUMNS = Arrays.asList("ext", "vip_level", "expire_time", "alipaySign", "online");
    /** contacts_new as versions before 48 had it: without the columns the ALTERs add. */
    private static final String OLD_CONTACTS_NEW = "CREATE TABLE contacts_new (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "myId CHAR(50),userId CHAR(50),nickName CHAR,receiveIcon CHAR,content CHAR,typeId CHAR,sendTime LONG,"
            + "lastReadedTime LONG,unreadCount INTEGER DEFAULT 0,conversationType INTEGER DEFAULT 0,"
            + "isShow INTEGER DEFAULT 1,UNIQUE(myId,userId))";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.forgetOpenHelper();
    }

    @Test
    public void newInstallCreatesEveryTable() {
        SQLiteDatabase db = PeanutOpenHelper.getInstance(app).getWritableDatabase();
        // getVersion reads the database's user_version, which the helper sets to DATABASE_VERSION
        // after creating.
        assertEquals(PeanutOpenHelper.DATABASE_VERSION, db.getVersion());
        Set<String> tables = tables(db);
        for (String table : TABLES) {
            assertTrue("missing table " + table, tables.contains(table));
        }
        Set<String> columns = columns(db, "contacts_new");
        assertTrue(columns.containsAll(ALTER_COLUMNS));
        assertTrue(columns.containsAll(Arrays.asList("userId", "nickName", "receiveIcon", "sendTime",
                "lastReadedTime", "unreadCount", "conversationType", "isShow")));
        // onUpgrade calls onCreate again on existing tables: CREATE TABLE IF NOT EXISTS keeps them
        PeanutOpenHelper.getInstance(app).onCreate(db);
    }

    @Test
    public void upgradeFrom47AddsAllFiveColumns() throws Exception {
        writeOldDatabase(47, OLD_CONTACTS_NEW);
        SQLiteDatabase db = upgraded();
        assertTrue(columns(db, "contacts_new").containsAll(ALTER_COLUMNS));
        assertOldRowKept(db);
    }

    @Test
    public void upgradeFrom48AddsAlipaySignAndOnline() throws Exception {
        // The replace inserts the extra columns just before ",UNIQUE", so the table constraint
        // stays last; version 48 here adds ext, vip_level and expire_time.
        writeOldDatabase(48, OLD_CONTACTS_NEW.replace(",UNIQUE", ",ext CHAR,vip_level INTEGER,expire_time LONG,UNIQUE"));
        SQLiteDatabase db = upgraded();
        assertTrue(columns(db, "contacts_new").containsAll(ALTER_COLUMNS));
        assertOldRowKept(db);
    }

    @Test
    public void upgradeFrom49AddsOnline() throws Exception {
        // Version 49 also has alipaySign, NOT NULL with default 0, so only online is left to add.
        writeOldDatabase(49, OLD_CONTACTS_NEW.replace(",UNIQUE",
                ",ext CHAR,vip_level INTEGER,expire_time LONG,alipaySign INTEGER DEFAULT 0 NOT NULL,UNIQUE"));
        SQLiteDatabase db = upgraded();
        assertTrue(columns(db, "contacts_new").containsAll(ALTER_COLUMNS));
        assertOldRowKept(db);
    }

    /** A database file of an older version with a conversation and a message in it. */
    private void writeOldDatabase(int version, String contactsNew) {
        // Uses the name the helper opens, so getInstance finds this file instead of creating a new
        // database.
        File file = app.getDatabasePath(PeanutOpenHelper.DATABASE_NAME);
        // The databases directory may not exist yet in a fresh test environment.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL(contactsNew);
        // Only myId, userId, nickName, content and sendTime are set; the other columns take their
        // defaults.
        old.execSQL("INSERT INTO contacts_new (myId,userId,nickName,content,sendTime) VALUES ('504','501','Leo','hi',1000)");
        old.execSQL("CREATE TABLE message_new (_id INTEGER PRIMARY KEY AUTOINCREMENT,msgId CHAR,content CHAR)");
        old.execSQL("INSERT INTO message_new (msgId,content) VALUES ('m1','hi')");
        // user_version is what makes the helper choose the upgrade steps for this old version.
        old.setVersion(version);
        old.close();
        // Confirms before the upgrade that the file lacks the "online" column, so the later check
        // proves the upgrade added it.
        assertFalse(columns(SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY), "contacts_new")
                .contains("online"));
    }

    private SQLiteDatabase upgraded() {
        SQLiteDatabase db = PeanutOpenHelper.getInstance(app).getWritableDatabase();
        assertEquals(PeanutOpenHelper.DATABASE_VERSION, db.getVersion());
        Set<String> tables = tables(db);
        for (String table : TABLES) {
            assertTrue("missing table " + table, tables.contains(table));
        }
        return db;
    }

    private static void assertOldRowKept(SQLiteDatabase db) {
        // The existing row must still match on nickName and content, and its online and alipaySign
        // values must read 0.
        Cursor c = db.rawQuery("SELECT nickName, content, online, alipaySign FROM contacts_new WHERE userId=?", new String[]{"501"});
        try {
            assertTrue(c.moveToFirst());
            assertEquals("Leo", c.getString(0));
            assertEquals("hi", c.getString(1));
            assertEquals(0, c.getInt(2));
            assertEquals(0, c.getInt(3));
        } finally {
            c.close();
        }
        // message_new is dropped and made again by the upgrade, in the version-56 form
        assertTrue(columns(db, "message_new").contains("other_read_state"));
        Cursor m = db.rawQuery("SELECT count(*) FROM message_new", null);
        try {
            m.moveToFirst();
            assertEquals(0, m.getInt(0));
        } finally {
            m.close();
        }
    }

    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        // Collects every table name in the file, including internal ones such as sqlite_sequence;
        // callers only test containment.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        try {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return names;
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        // Each result row describes one column of the table, and its "name" field holds the column
        // name.
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        } finally {
            c.close();
        }
        return names;
    }
}
