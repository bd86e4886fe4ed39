/*
 * Opens and versions the app's single SQLite file "peanut.db" at schema version 56. getInstance
 * lazily builds one shared helper, and SQLiteOpenHelper calls onCreate for a new file, onUpgrade
 * when the stored version is lower, then onOpen. Both database getters switch on write-ahead
 * logging before returning the handle. Every table is created with IF NOT EXISTS, so onUpgrade can
 * drop a few tables, rerun onCreate to rebuild only those, and then add columns to contacts_new
 * depending on how old the file was.
 */
package com.midenix.pelrorel.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.midenix.pelrorel.util.LogUtil;

/**
 * Helper class for opening the application's SQLite database.
 *
 */
public class PeanutOpenHelper extends SQLiteOpenHelper {
	/**
	 * Shared helper for the whole process; it is only assigned inside the synchronized
	 * getInstance.
	 */
	private static PeanutOpenHelper instance;

	public static final String DATABASE_NAME = "peanut.db";
	/**
	 * Raising this runs onUpgrade on devices whose stored version is lower; the column patches
	 * there compare oldVersion against 47, 48 and 50.
	 */
	public static final int DATABASE_VERSION = 56;
	
	/**
	 * Synchronized so two threads cannot each build a helper. The first caller's context wins, and
	 * later ctx arguments are ignored. The application context is kept so the helper does not hold
	 * on to an Activity.
	 */
	public static synchronized PeanutOpenHelper getInstance(Context ctx) {
		if (instance == null) {
			instance = new PeanutOpenHelper(ctx.getApplicationContext());
		}

		return instance;
	}

	// Explicit constructor to specify the context, name, and version
	private PeanutOpenHelper(Context context) {
		// A null factory means the default cursor factory. The file is not opened here; that waits
		// until the first getWritableDatabase or getReadableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		LogUtil.i("PeanutOpenHelper","db is created ");
	}

	//开启写操作的日志方式
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		// Applied on every fetch, so a caller never gets a handle without write-ahead logging,
		// which lets reads run alongside a write.
		db.enableWriteAheadLogging();
		return db;
	}
    //开启写操作的日志方式
	@Override
	public SQLiteDatabase getReadableDatabase() {
		// Same as the writable getter, so read handles also use write-ahead logging.
		SQLiteDatabase db = super.getReadableDatabase();
		db.enableWriteAheadLogging();
		return db;
	}

	/**
	 * Runs for a brand-new file and again from onUpgrade. Each table here uses IF NOT EXISTS, so
	 * tables that already exist keep their rows. The user table is keyed by mobileNo, so it holds
	 * one row per mobile number, and _id is not the key.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS user (_id INTEGER AUTO_INCREMENT,mobileNo CHAR(50) PRIMARY KEY,token CHAR(100),userId CHAR(50),password CHAR(20),nickname CHAR(20),sex INTEGER,provinceId CHAR(20),cityId CHAR(20),birthday CHAR(20),eductionId CHAR(20),purposeId CHAR(20),logintime LONG,portrait_path CHAR(100),portrait_path_state INTEGER)");
		// These two tables take their SQL from constants defined outside this class.
		db.execSQL(ContactsContract.Contacts.SQL_CREATE_TABLE);
		db.execSQL(ContactsDao.ContactsColumns.SQL_CREATE_TABLE);
		db.execSQL("CREATE TABLE IF NOT EXISTS message (_id INTEGER PRIMARY KEY AUTOINCREMENT,msgContentId CHAR ,sendId CHAR(50),receiveId CAHR(50),content CHAR,sendTime LONG,msgType CHAR,msgstatus INTEGER,notesId LONG,notesContent CHAR,photourl CHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS message_new (_id INTEGER PRIMARY KEY AUTOINCREMENT,msgId CHAR ,typeId CHAR ,sendId CHAR(50),receiveId CAHR(50),content CHAR,sendTime LONG,readTimeAt LONG,nickname CHAR,userIcon CHAR,msgstatus INTEGER,createdSelf INTEGER,send_state INTEGER,IS_SHOW INTEGER,sex INTEGER,ext CHAR,other_read_state INTEGER)");
		// objects, chatdao and user_relations share one shape: a string key, two timestamps and a
		// JSON text blob.
		db.execSQL("CREATE TABLE IF NOT EXISTS objects (_id CHAR(100) PRIMARY KEY,createdAt long,updatedAt long,json TEXT(5000))");
		db.execSQL("CREATE TABLE IF NOT EXISTS chatdao (_id CHAR(100) PRIMARY KEY,type CHAR(100),createdAt long,updatedAt long,json TEXT(5000))");
		db.execSQL("CREATE TABLE IF NOT EXISTS draft (_id INTEGER primary key,path char(500),step int,topicId char(20),topicName char(50),imgPath char(500),state int,height int,width int,draft_type char(50),music int,filter int,contentdes CHAR(200),thumblelist CHAR(1000),time long)");
		db.execSQL("CREATE TABLE IF NOT EXISTS visitor (userId INTEGER primary key,icon char(100),nickName char(100),sex INTEGER,age char(100),sign char(100),purpose char(100),visitTime char(100))");
		db.execSQL("CREATE TABLE IF NOT EXISTS notify (_id INTEGER,idtype CHAR(50),msgId CHAR(100) PRIMARY KEY,title CHAR,hasContent INTEGER,groupType INTEGER,noticeLink CHAR,contentLink INTEGER,content CHAR,contentType CHAR,contentUrl CHAR,sendId CHAR,isRead INTEGER,sendTime INTEGER,lifeTime INTEGER,sendUserIcon CHAR,sendUserNickName CHAR,toUserId CHAR,ext CHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS user_relations (_id CHAR(100) PRIMARY KEY,createdAt long,updatedAt long,json TEXT(5000))");
		db.execSQL("CREATE TABLE IF NOT EXISTS config_data (_id char(20) primary key,path char(500),url char(500),v int)");
		// pushdao has no key, so the same message_id can be stored more than once.
		db.execSQL("CREATE TABLE IF NOT EXISTS pushdao (message_id CHAR(100),createdAt long,updatedAt long)");
		db.execSQL("CREATE TABLE IF NOT EXISTS inviteperfectinfo_new (_id INTEGER PRIMARY KEY AUTOINCREMENT,userId CAHR(50),toUserId CHAR(50),album INTEGER,forSex INTEGER,parts INTEGER,require INTEGER,wear INTEGER,charactar INTEGER,like_wear INTEGER,like_charactar INTEGER,like_for_sex INTEGER,like_parts INTEGER,figure INTEGER,like_figure INTEGER,dynamic INTEGER,interest_sayhi INTEGER,interest_add INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS fans (userId INTEGER primary key,icon char(100),nickName char(100),sex INTEGER,age char(100),sign char(100),purpose char(100),vip char(100),friend INTEGER)");
		//悬赏表(包含所有的悬赏)
		db.execSQL("CREATE TABLE IF NOT EXISTS rewards (hiBoyId CHAR PRIMARY KEY,hiGirlId CHAR,userId LONG,toUserId LONG,icon CHAR,nickName CHAR,categoryId LONG,type INTEGER,name CHAR,imgUrl CHAR,video CHAR,audio CHAR,sendTime CHAR,isRead INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS gfmessage (messageId char(100) primary key,icon char(100),nickName char(100),message char(100),time LONG,readed INTEGER)");
		// Keyed by one_her_id, so there is at most one row per other user's id.
		db.execSQL("CREATE TABLE IF NOT EXISTS one_say_hi_table (_id INTEGER AUTO_INCREMENT,one_my_id CHAR(50),one_her_id CHAR(50) PRIMARY KEY )");
		db.execSQL("CREATE TABLE IF NOT EXISTS interaction (interaction_id INTEGER PRIMARY KEY ,interaction_ans_id INTEGER ,user_id CHAR(50) )");
    }

	/**
	 * The guard below means only a move to a higher version does any work.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			LogUtil.i("PeanutOpenHelper","upgrade the db oldVersion: "+oldVersion+" newVersion :"+newVersion);
			// These five tables lose all their rows. onCreate then rebuilds them and also creates
			// any other table that is missing, while leaving existing tables untouched.
			db.execSQL("DROP TABLE IF EXISTS message_new");
			db.execSQL("DROP TABLE IF EXISTS notify");
			db.execSQL("DROP TABLE IF EXISTS config_data");
			db.execSQL("DROP TABLE IF EXISTS draft");
			db.execSQL("DROP TABLE IF EXISTS one_say_hi_table");
			onCreate(db);
			// Worked cases: oldVersion 45 adds ext, vip_level, expire_time and alipaySign, then
			// online. oldVersion 48 adds alipaySign, then online. 49 or 50 adds only online. 51 to
			// 55 adds no columns.
			if (oldVersion <= 47) {
				try {
					// Each ALTER has its own try, so one failure (for example, a column that
					// already exists) is printed and skipped, and the remaining columns are still
					// added.
					db.execSQL("ALTER TABLE contacts_new ADD  ext CHAR");
				} catch (SQLException e) {
					e.printStackTrace();
				}

				try {
					db.execSQL("ALTER TABLE contacts_new ADD  vip_level INTEGER");
				} catch (SQLException e) {
					e.printStackTrace();
				}

				try {
					db.execSQL("ALTER TABLE contacts_new ADD  expire_time LONG");
				} catch (SQLException e) {
					e.printStackTrace();
				}

				try {
					// SQLite needs a non-null DEFAULT when it adds a NOT NULL column to existing
					// rows.
					db.execSQL("ALTER TABLE contacts_new ADD  alipaySign INTEGER DEFAULT 0 NOT NULL");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else if (oldVersion <= 48) {
				try {
					db.execSQL("ALTER TABLE contacts_new ADD  alipaySign INTEGER DEFAULT 0 NOT NULL");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			if (oldVersion <= 50) {
				try {
					db.execSQL("ALTER TABLE contacts_new ADD  online INTEGER DEFAULT 0 NOT NULL");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		LogUtil.i("PeanutOpenHelper","db is open");
	}

	/**
	 * Despite its name, this only deletes every row of the user table; the file and all other
	 * tables stay. It goes through the overridden getter, so write-ahead logging is on.
	 */
	public void deleteDatabase(){
		SQLiteDatabase writableDatabase = this.getWritableDatabase();
		writableDatabase.execSQL("delete from user");
	}
}
