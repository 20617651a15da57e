/*
 * Exposes two SQLite tables, phoneBook and phoneGroup, through Android's content provider
 * interface. A static UriMatcher routes each URI to a table and, for row URIs, to an id filter.
 * onCreate must run first, because every operation opens the database through the ProviderMetaData
 * object it creates. Queries go through SQLiteQueryBuilder with one projection map per table.
 * Insert, update and delete go straight to the database, then call notifyChange so cursors
 * registered in query can refresh.
 */
package org.dravoza.kgty.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class MyProvider extends ContentProvider {
	/**
	 * Maps the four paths under one authority to the ProviderMetaData codes listed above; "#"
	 * matches only a numeric segment. Any other URI matches NO_MATCH.
	 */
	private static final UriMatcher uriMatcher;

	// 1: item, 2: item/#, 3: itemTwo, 4: itemTwo/#
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("org.dravoza.kgty.utils.ProviderMetaData", "item",
				ProviderMetaData.ITEM);
		uriMatcher.addURI("org.dravoza.kgty.utils.ProviderMetaData", "item/#",
				ProviderMetaData.ITEM_ID);
		uriMatcher.addURI("org.dravoza.kgty.utils.ProviderMetaData", "itemTwo",
				ProviderMetaData.ITEMTWO);
		uriMatcher.addURI("org.dravoza.kgty.utils.ProviderMetaData", "itemTwo/#",
				ProviderMetaData.ITEMTWO_ID);
	}

	/**
	 * Created in onCreate and null before it; every database call goes through it.
	 */
	ProviderMetaData pmd;
	/**
	 * Identity projection map for phoneBook. Only these five column names may appear in a query
	 * projection, and the query builder rejects any other requested column.
	 */
	public static HashMap<String, String> userMap1;
	static {
		userMap1 = new HashMap<String, String>();
		userMap1.put("userId", "userId");
		userMap1.put("userName", "userName");
		userMap1.put("userNumber", "userNumber");
		userMap1.put("userNickname", "userNickname");
		userMap1.put("userBirthday", "userBirthday");

	}
	/**
	 * Identity projection map for phoneGroup, with the same rule applied to its three columns.
	 */
	public static HashMap<String, String> userMap2;
	static {
		userMap2 = new HashMap<String, String>();
		userMap2.put("groupId", "groupId");
		userMap2.put("userNumber", "userNumber");
		userMap2.put("userGroup", "userGroup");
	}

	@Override
		public boolean onCreate() {
			pmd = new ProviderMetaData(getContext());
			return true;
		}

	@Override
		public String getType(Uri uri) {
			int uriType = uriMatcher.match(uri);
			String mimetype = null;
			switch (uriType) {
				case ProviderMetaData.ITEM:
					mimetype = "vnd.android.cursor.dir/vnd.org.tage.kgty.utils.ProviderMetaData";
					break;
				case ProviderMetaData.ITEM_ID:
					mimetype = "vnd.android.cursor.item/vnd.org.tage.kgty.utils.ProviderMetaData";
					break;
				case ProviderMetaData.ITEMTWO:
					mimetype = "vnd.android.cursor.dir/vnd.org.tage.kgty.utils.ProviderMetaData";
					break;
				case ProviderMetaData.ITEMTWO_ID:
					mimetype = "vnd.android.cursor.item/vnd.org.tage.kgty.utils.ProviderMetaData";
					break;
				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
			return mimetype;

		}

	@Override
		public Uri insert(Uri uri, ContentValues values) {
			SQLiteDatabase sdb = pmd.getWritableDatabase();
			if (uriMatcher.match(uri) == ProviderMetaData.ITEM_ID
					|| uriMatcher.match(uri) == ProviderMetaData.ITEMTWO_ID) {
				throw new IllegalArgumentException("Unkown URI" + uri);
			}
			if (uriMatcher.match(uri) == ProviderMetaData.ITEM) {
				long rowid = sdb.insert("phoneBook", null, values);
				if (rowid > 0) {
					Uri noteUri = ContentUris.withAppendedId(
							ProviderMetaData.CONTENT_URI, rowid);
					getContext().getContentResolver().notifyChange(noteUri, null);
					return noteUri;
				}
			} else if (uriMatcher.match(uri) == ProviderMetaData.ITEMTWO) {
				long rowid = sdb.insert("phoneGroup", null, values);
				if (rowid > 0) {
					Uri noteUri = ContentUris.withAppendedId(
							ProviderMetaData.CONTENT_URI2, rowid);
					getContext().getContentResolver().notifyChange(noteUri, null);
					return noteUri;
				}
			}
			throw new SQLException("Failed to intsert row into " + uri);

		}

	@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
			switch (uriMatcher.match(uri)) {
				case ProviderMetaData.ITEM:
					sqb.setTables("phoneBook");
					sqb.setProjectionMap(userMap1);
					break;
				case ProviderMetaData.ITEM_ID:
					sqb.setTables("phoneBook");
					sqb.setProjectionMap(userMap1);
					sqb.appendWhere("userId=" + uri.getPathSegments().get(1));
					break;
				case ProviderMetaData.ITEMTWO:
					sqb.setTables("phoneGroup");
					sqb.setProjectionMap(userMap2);
					break;
				case ProviderMetaData.ITEMTWO_ID:
					sqb.setTables("phoneGroup");
					sqb.setProjectionMap(userMap2);
					sqb.appendWhere("groupId=" + uri.getPathSegments().get(1));
					break;
			}
			SQLiteDatabase sdb = pmd.getReadableDatabase();
			Cursor cursor = sqb.query(sdb, projection, selection, selectionArgs, null, null, sortOrder);
			// Registering the request URI lets the notifyChange calls in insert, update and delete
			// reach this cursor.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;
		}

	@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			SQLiteDatabase sdb = pmd.getWritableDatabase();
			int count = 0;
			switch (uriMatcher.match(uri)) {
				case ProviderMetaData.ITEM:
					count = sdb.delete("phoneBook", selection, selectionArgs);
					break;
				case ProviderMetaData.ITEM_ID:
					String userId = uri.getPathSegments().get(1);
					count = sdb.delete("phoneBook", "userId=" + userId
							+ (!TextUtils.isEmpty(selection) ? " And (" + selection + ")" : ""),
							selectionArgs);
					break;
				case ProviderMetaData.ITEMTWO:
					count = sdb.delete("phoneGroup", selection, selectionArgs);
					break;
				case ProviderMetaData.ITEMTWO_ID:
					count = sdb.delete("phoneGroup", (!TextUtils.isEmpty(selection) ? "(" + selection + ") And " : "")
							+ "groupId=?",
							DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) }));
					break;
				default:
					throw new IllegalArgumentException("Unknown URI" + uri);
			}
			// Observers are notified even when no rows were deleted.
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}

	@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			SQLiteDatabase sdb = pmd.getWritableDatabase();
			int count = 0;
			switch (uriMatcher.match(uri)) {
				case ProviderMetaData.ITEM:
					count = sdb.update("phoneBook", values, selection, selectionArgs);
					break;
				case ProviderMetaData.ITEM_ID:
					String userId = uri.getPathSegments().get(1);
					count = sdb.update("phoneBook", values, "userId=" + userId
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
							selectionArgs);
					break;
				case ProviderMetaData.ITEMTWO:
					count = sdb.update("phoneGroup", values, selection, selectionArgs);
					break;
				case ProviderMetaData.ITEMTWO_ID:
					count = sdb.update("phoneGroup", values, (!TextUtils.isEmpty(selection) ? "(" + selection + ") AND " : "")
							+ "groupId=?",
							DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) }));
					break;
				default:
					throw new IllegalArgumentException("Unknown URI" + uri);
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
}
