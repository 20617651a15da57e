/*
 * Creates the Test_5 SQLite database at version 6 with a phoneBook table of contacts and a
 * phoneGroup table linking a phone number to a group name. It also defines the column names,
 * content URIs, match codes and MIME types for addressing those tables; nothing in this class
 * matches URIs itself.
 */
package org.dravoza.kgty.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ProviderMetaData extends SQLiteOpenHelper
{
	//数据库版本号
	public static final int DB_VERSION = 6;
	//数据库名
	public static final String DB_NAME = "Test_5";
	public static final String TABLE_NAME1 = "phoneBook";
	public static final String TABLE_NAME2 = "phoneGroup";
	
	public static final String USER_ID = "userId";
	public static final String USER_NAME = "userName";
	public static final String USER_NUMBER = "userNumber";
	public static final String USER_NICKNAME = "userNickname";
	public static final String USER_BIRTHDAY = "userBirthday";
	
	public static final String GROUP_ID = "groupId";
	public static final String USER_GROUP = "userGroup";
	
	ProviderMetaData pmd;
	
	//Uri和CODE
	public static final String AUTHORITY = "org.dravoza.kgty.utils.ProviderMetaData";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/item");
	/**
	 * ITEM and ITEM_ID go with CONTENT_URI, ITEMTWO and ITEMTWO_ID with CONTENT_URI2.
	 */
	public static final int ITEM = 1;
	public static final int ITEM_ID = 2;
	
	public static final Uri CONTENT_URI2 = Uri.parse("content://" + AUTHORITY +  "/itemTwo");
	public static final int ITEMTWO = 3;
	public static final int ITEMTWO_ID = 4;
	
	//MIME类型
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.org.tage.kgty.utils.ProviderMetaData";
	/**
	 * By Android's cursor MIME convention, the dir/ prefix denotes a set of rows and item/ a
	 * single row.
	 */
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.org.tage.kgty.utils.ProviderMetaData";
	
	public ProviderMetaData(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	
	public ProviderMetaData(Context context)
	{
		// The name and version are fixed here, so raising DB_VERSION makes SQLiteOpenHelper call
		// onUpgrade on a database created by an older version.
		this(context, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * Runs only when the database file does not yet exist; every column except the autoincrement
	 * keys is NOT NULL, so an insert must supply all of them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		//创建phoneBook表
		db.execSQL("CREATE TABLE " + TABLE_NAME1 
				+ "("+ USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ USER_NAME +" VARCHAR(20) NOT NULL, "
				+ USER_NUMBER +" VARCHAR(15) NOT NULL, "
				+ USER_NICKNAME +" VARCHAR(15) NOT NULL, "
				+ USER_BIRTHDAY +" VARCHAR(25) NOT NULL" + ");") ;
		//创建phoneGroup表
		db.execSQL("CREATE TABLE " + TABLE_NAME2 
				+ "(" + GROUP_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT, "
				+ USER_NUMBER +" VARCHAR(15) NOT NULL, "
				+ USER_GROUP +" VARCHAR(20) NOT NULL" + ");") ;
	}
	
	/**
	 * Empty, so an upgrade keeps the existing tables as they are, and a schema change in onCreate
	 * reaches only newly created databases.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	
	@Override
	public synchronized void close()
	{
		super.close();
		if (this.pmd != null) this.pmd.close();
	}
}
