/*
 * Stand-in for the phone's contacts provider (android.provider.ContactsContract, authority
 * "com.android.contacts"), which Robolectric lacks: a ContentProvider over SQLite answering
 * content://com.android.contacts/raw_contacts, /data and /groups (and /<id> under each) with the
 * columns the app reads. As the system's provider does, a raw contact is a contact of its own
 * (contact_id; no aggregation here), its name row gives it its sort key, data
 * rows are read with their raw contact's contact_id and sort_key, and deleting a group marks it
 * deleted and drops its memberships. Device registers it.
 */
package org.dravoza.kgty.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class ContactsProvider extends ContentProvider {

	/** Written to: tables; read from: raw_contacts, the data view, groups. */
	private static final String[] TABLES = { "raw_contacts", "data", "groups" };
	private static final String[] READ = { "raw_contacts", "view_data", "groups" };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// even codes: a table, odd codes: one row of it
		for (int i = 0; i < TABLES.length; i++) {
			MATCHER.addURI(ContactsContract.AUTHORITY, TABLES[i], 2 * i);
			MATCHER.addURI(ContactsContract.AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
		}
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " deleted INTEGER NOT NULL DEFAULT 0, sort_key TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
						+ " mimetype TEXT NOT NULL, data1 TEXT, data2 TEXT)");
				db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id,"
						+ " raw_contacts.sort_key AS sort_key"
						+ " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id");
				db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
						+ " deleted INTEGER NOT NULL DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static int match(Uri uri) {
		int m = MATCHER.match(uri);
		if (m < 0) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return m;
	}

	/** The selection, narrowed to the row a /<id> URI names. */
	private static String where(Uri uri, int m, String selection) {
		if (m % 2 == 0) {
			return selection;
		}
		String id = "_id=" + ContentUris.parseId(uri);
		return selection == null || selection.length() == 0 ? id : id + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int m = match(uri);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(READ[m / 2]);
		Cursor c = qb.query(helper.getReadableDatabase(), projection, where(uri, m, selection), selectionArgs, null,
				null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int m = match(uri);
		if (m % 2 != 0) {
			throw new UnsupportedOperationException("Invalid URI " + uri);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		long id = db.insertOrThrow(TABLES[m / 2], "_id", values);
		if (m == 0) {
			// a raw contact is its own contact
			ContentValues v = new ContentValues();
			v.put("contact_id", id);
			db.update("raw_contacts", v, "_id=" + id, null);
		} else if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
			ContentValues v = new ContentValues();
			v.put("sort_key", values.getAsString("data1"));
			db.update("raw_contacts", v, "_id=?", new String[] { values.getAsString("raw_contact_id") });
		}
		Uri inserted = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(inserted, null);
		return inserted;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int m = match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		int count;
		if (m / 2 == 2) {
			// as the system does for an app's delete: the group is marked deleted, its memberships go
			Cursor c = db.query("groups", new String[] { "_id" }, where(uri, m, selection), selectionArgs, null, null, null);
			count = 0;
			while (c.moveToNext()) {
				db.delete("data", "mimetype=? AND data1=?",
						new String[] { GroupMembership.CONTENT_ITEM_TYPE, c.getString(0) });
				ContentValues v = new ContentValues();
				v.put("deleted", 1);
				count += db.update("groups", v, "_id=" + c.getLong(0), null);
			}
			c.close();
		} else if (m / 2 == 1) {
			count = db.delete("data", where(uri, m, selection), selectionArgs);
		} else {
			throw new UnsupportedOperationException("Invalid URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int m = match(uri);
		int count = helper.getWritableDatabase().update(TABLES[m / 2], values, where(uri, m, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		int m = match(uri);
		return (m % 2 == 0 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + TABLES[m / 2];
	}
}
