/*
 * Keeps per-_id usage counters for the user center in one SQLite table: sms sends, weibo sends,
 * weibo binds, birthday sets and autograph sets. The constructor opens a writable database through
 * the inner helper and runs its create step directly, which creates the table only if
 * sqlite_master lacks it. Each write method reads or updates by _id and then closes db.
 * openDataBase must therefore be called again before the next call on the same instance.
 */
package org.dravoza.kgty.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserCenterDBUtils {
	// 数据库名称
	private static final String DATEBASE_NAME = "kaguUserCenterInfo.db";
	// 表的名称列表
	private static final String TABLE_NAME = "usercenterinfo";
	private static final String COLUMN_1 = "_id";
	private static final String COLUMN_2 = "sendsmsnum";
	private static final String COLUMN_3 = "sendweibonum";
	private static final String COLUMN_4 = "bindweibonum";
	private static final String COLUMN_5 = "setbirthdaynum";
	private static final String COLUMN_6 = "setautographnum";

	private Context context;
	private UserCenterDatabaseHelper userCenterDatabaseHelper;
	private SQLiteDatabase db = null;

	private ContentValues values;

	public UserCenterDBUtils(Context context) {
		this.context = context;
		openDataBase();
	}

	public void openDataBase() {
		userCenterDatabaseHelper = new UserCenterDatabaseHelper(context);
		db = userCenterDatabaseHelper.getWritableDatabase();
		// Called explicitly because SQLiteOpenHelper runs onCreate only for a new database file;
		// the sqlite_master check makes the repeated run a no-op when the table exists.
		userCenterDatabaseHelper.onCreate(db);
	}

	/**
	 * SQLiteOpenHelper.close also closes the database it handed out through getWritableDatabase.
	 */
	public void close() {
		// 关闭数据库
		userCenterDatabaseHelper.close();
	}

	/**
	 * Leaves both the cursor and db open, so the caller must close the cursor; an unknown _id
	 * gives an empty cursor.
	 */
	public Cursor queryUserCenterInfo(String _id) {
		// 按_id查询记录
		Cursor userinfo = db.query(TABLE_NAME, null, "_id=?",
				new String[] { _id }, null, null, null);
		return userinfo;
	}

	/**
	 * Inserts a row holding only _id when none exists, so all counter columns of a new row start
	 * as NULL.
	 */
	public void insertNewNick(String _id) {
		Cursor cr = db.query(TABLE_NAME, null, "_id=?", new String[] { _id },
				null, null, null);
		if (cr != null) {
			if (cr.getCount() == 0) {
				cr.moveToFirst();
				values = new ContentValues();
				values.put("_id", _id);
				db.insert(TABLE_NAME, null, values);
			}
			cr.close();
		}
		db.close();
	}

	/**
	 * Adds one to bindweibonum with a cap of 4: a stored 3 becomes 4 and 4 stays 4; with no
	 * matching row num starts at 0 and the update changes no rows.
	 */
	public void updatebindweio(String _id) {
		Cursor cr = db.query(TABLE_NAME, new String[] { COLUMN_4 }, "_id=?",
				new String[] { _id }, null, null, null);
		int num = 0;
		if (cr != null && cr.getCount() > 0) {
			cr.moveToFirst();
			num = cr.getInt(0);
		}
		if (num < 4)
			num++;
		values = new ContentValues();
		values.put("bindweibonum", num);
		db.update(TABLE_NAME, values, "_id=?", new String[] { _id });
		cr.close();
		db.close();
	}

	/**
	 * Overwrites setbirthdaynum with the given value instead of adding to it; a missing _id
	 * creates no row.
	 */
	public void updatesetbirthday(String _id, int setbirthdaynum) {
		values = new ContentValues();
		values.put("setbirthdaynum", setbirthdaynum);
		db.update(TABLE_NAME, values, "_id=?", new String[] { _id });
		db.close();
	}

	public void updatesetautograph(String _id, int setautographnum) {
		values = new ContentValues();
		values.put("setautographnum", setautographnum);
		db.update(TABLE_NAME, values, "_id=?", new String[] { _id });
		db.close();
	}

	/**
	 * Adds newsendsmsnum to the stored sendsmsnum, e.g. 5 plus 2 writes 7; nothing is written when
	 * _id has no row, so insertNewNick must run first.
	 */
	public void querysendsms(String _id, int newsendsmsnum) {

		Cursor c = db.query(TABLE_NAME, new String[] { COLUMN_2 }, "_id=?",
				new String[] { _id }, null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			int oldnum = c.getInt(c.getColumnIndex(COLUMN_2));
			int sum = oldnum + newsendsmsnum;
			values = new ContentValues();
			values.put("sendsmsnum", sum);
			db.update(TABLE_NAME, values, "_id=?", new String[] { _id });
		}
		if (c != null) c.close();
		db.close();
	}

	/**
	 * Same read, add and update as querysendsms, applied to sendweibonum.
	 */
	public void querysendweibo(String _id, int newsendweibonum) {

		Cursor c = db.query(TABLE_NAME, new String[] { COLUMN_3 }, "_id=?",
				new String[] { _id }, null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			int oldnum = c.getInt(c.getColumnIndex(COLUMN_3));
			int sum = oldnum + newsendweibonum;
			values = new ContentValues();
			values.put("sendweibonum", sum);
			db.update(TABLE_NAME, values, "_id=?", new String[] { _id });
		}
		if (c != null) c.close();
		db.close();
	}

	// 打开数据库
	private class UserCenterDatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Fixed at 1, so onUpgrade, which drops the table and every counter with it, runs only if
		 * this number is raised.
		 */
		private static final int versionId = 1;
		// 以下是创建表的SQL语句
		private static final String CREATE_TABLE_SQL = "create table usercenterinfo (_id CHAR(20) primary key ,sendsmsnum Integer,sendweibonum Integer,bindweibonum Integer,setbirthdaynum Integer,setautographnum Integer);";

		public UserCenterDatabaseHelper(Context context) {
			super(context, DATEBASE_NAME, null, versionId);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 判断此表在数据库中是否存在
			try {
				// Looks the table up in sqlite_master so the CREATE statement runs only when it is
				// absent; any failure is printed and swallowed.
				Cursor c1 = db.query("sqlite_master", null, "type=? and name=?",
						new String[] { "table", TABLE_NAME }, null, null, null);
				if (c1.getCount() <= 0) {
					// 创建语句，运行创建语句
					db.execSQL(CREATE_TABLE_SQL);
				}
				c1.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 删除已有的表
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
			// 重新创建
			onCreate(db);
		}
	}

}
