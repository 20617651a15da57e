/*
 * The common part of the phone's providers that stand in here (ContactsProvider, MediaProvider):
 * tables over SQLite, each answering its path (an even match code) and path/<id> for one of its
 * rows (the odd code after it), queried, updated and changed with notifications as the system's do.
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

/**
 * Path i gets match code 2i and path i plus "/#" gets 2i+1, so halving the code picks the table or
 * view. For example, the second path with "/5" gives code 3, index 1, and the selection "_id=5".
 * Call create before query or update, because both use helper.
 */
abstract class SqliteProvider extends ContentProvider {

	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	/** Written to, and read from (a table or a view), per path. */
	protected final String[] tables;
	private final String[] read;
	protected SQLiteOpenHelper helper;

	SqliteProvider(String authority, String[] paths, String[] tables, String[] read) {
		this.tables = tables;
		this.read = read;
		for (int i = 0; i < paths.length; i++) {
			matcher.addURI(authority, paths[i], 2 * i);
			matcher.addURI(authority, paths[i] + "/#", 2 * i + 1);
		}
	}

	/** Opens the database, made with the statements given the first time. */
	protected boolean create(String name, final String... schema) {
		helper = new SQLiteOpenHelper(getContext(), name, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : schema) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	protected int match(Uri uri) {
		int m = matcher.match(uri);
		if (m < 0) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return m;
	}

	/** The selection, narrowed to the row a /<id> URI names. */
	protected static String where(Uri uri, int m, String selection) {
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
		qb.setTables(read[m / 2]);
		Cursor c = qb.query(helper.getReadableDatabase(), projection, where(uri, m, selection), selectionArgs, null,
				null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/** The row inserted at the table's URI, its change notified. */
	protected Uri inserted(Uri uri, long id) {
		Uri inserted = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(inserted, null);
		return inserted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int m = match(uri);
		int count = helper.getWritableDatabase().update(tables[m / 2], values, where(uri, m, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
