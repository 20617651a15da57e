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

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class ContactsProvider extends SqliteProvider {

	public ContactsProvider() {
		// written to: tables; read from: raw_contacts, the data view, groups
		super(ContactsContract.AUTHORITY, new String[] { "raw_contacts", "data", "groups" },
				new String[] { "raw_contacts", "data", "groups" }, new String[] { "raw_contacts", "view_data", "groups" });
	}

	@Override
	public boolean onCreate() {
		return create("contacts2.db",
				"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " deleted INTEGER NOT NULL DEFAULT 0, sort_key TEXT)",
				"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
						+ " mimetype TEXT NOT NULL, data1 TEXT, data2 TEXT)",
				"CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id,"
						+ " raw_contacts.sort_key AS sort_key"
						+ " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id",
				"CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
						+ " deleted INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int m = match(uri);
		if (m % 2 != 0) {
			throw new UnsupportedOperationException("Invalid URI " + uri);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		long id = db.insertOrThrow(tables[m / 2], "_id", values);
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
		return inserted(uri, id);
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
			// Raw contacts cannot be deleted here, unlike with the system's provider, which
			// accepts such a delete and marks the raw contact deleted.
			throw new UnsupportedOperationException("Invalid URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		int m = match(uri);
		// Types are built from table names, giving vnd.android.cursor.dir/raw_contacts and
		// vnd.android.cursor.dir/groups. The system's provider answers
		// vnd.android.cursor.dir/raw_contact and vnd.android.cursor.dir/group.
		return (m % 2 == 0 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + tables[m / 2];
	}
}
