/*
 * Stand-in for the phone's media store (android.provider.MediaStore, authority "media"), which
 * Robolectric lacks: a ContentProvider over SQLite answering content://media/external/images/media
 * and content://media/external/audio/media (and /<id> under each) with the columns the app writes
 * and reads. As the system's store does, an insert fills the display name, title, date added and,
 * for images, the bucket (id: the folder's lowercased path hashCode(); name: the folder's name)
 * from the file's path; a row's file opens for reading through its content URI; deleting an image
 * row deletes its file (audio files stay). Device registers it.
 */
package org.dravoza.kgty.host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends SqliteProvider {

	public MediaProvider() {
		super(MediaStore.AUTHORITY, new String[] { "external/images/media", "external/audio/media" },
				new String[] { "images", "audio" }, new String[] { "images", "audio" });
	}

	@Override
	public boolean onCreate() {
		String common = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT,"
				+ " mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER";
		return create("external.db",
				"CREATE TABLE images (" + common + ", datetaken INTEGER, bucket_id TEXT,"
						+ " bucket_display_name TEXT, mini_thumb_magic INTEGER, orientation INTEGER)",
				"CREATE TABLE audio (" + common + ", artist TEXT, album TEXT, composer TEXT, is_ringtone INTEGER)");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int m = match(uri);
		if (m % 2 != 0) {
			throw new UnsupportedOperationException("Invalid URI " + uri);
		}
		ContentValues row = new ContentValues(values);
		String path = row.getAsString(MediaStore.MediaColumns.DATA);
		if (path != null) {
			File file = new File(path);
			String name = file.getName();
			if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
				row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			}
			if (!row.containsKey(MediaStore.MediaColumns.TITLE)) {
				row.put(MediaStore.MediaColumns.TITLE, name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
			}
			row.put(MediaStore.MediaColumns.SIZE, file.length());
			if (m == 0 && file.getParent() != null) {
				row.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
				row.put("bucket_display_name", file.getParentFile().getName());
			}
		}
		long now = System.currentTimeMillis() / 1000;
		if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
			row.put(MediaStore.MediaColumns.DATE_ADDED, now);
		}
		row.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
		long id = helper.getWritableDatabase().insertOrThrow(tables[m / 2], null, row);
		return inserted(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int m = match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		String where = where(uri, m, selection);
		if (m / 2 == 0) {
			// as the system's images trigger does: the picture's file goes with its row
			Cursor c = db.query(tables[0], new String[] { MediaStore.MediaColumns.DATA }, where, selectionArgs, null,
					null, null);
			while (c.moveToNext()) {
				if (c.getString(0) != null) {
					new File(c.getString(0)).delete();
				}
			}
			c.close();
		}
		int count = db.delete(tables[m / 2], where, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * scan_file, as the system's store answers it (the framework calls it for a camera's file:
	 * output): the file gets its row, a picture's or a sound's, found again on a later scan.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if (MediaStore.SCAN_FILE_CALL.equals(method)) {
			// Only a name ending in .mp3 counts as a sound. Any other file gets an image row typed
			// image/jpeg, whatever its kind, whereas the system's scanner picks the table and MIME
			// type from the file's own type.
			boolean sound = arg.toLowerCase().endsWith(".mp3");
			Uri table = sound ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			Cursor c = query(table, new String[] { "_id" }, MediaStore.MediaColumns.DATA + "=?", new String[] { arg }, null);
			Uri uri = c.moveToFirst() ? ContentUris.withAppendedId(table, c.getLong(0)) : null;
			c.close();
			if (uri == null) {
				ContentValues row = new ContentValues();
				row.put(MediaStore.MediaColumns.DATA, arg);
				row.put(MediaStore.MediaColumns.MIME_TYPE, sound ? "audio/mpeg" : "image/jpeg");
				uri = insert(table, row);
			}
			out.putParcelable(Intent.EXTRA_STREAM, uri);
		}
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int m = match(uri);
		Cursor c = query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		String path = m % 2 != 0 && c.moveToFirst() ? c.getString(0) : null;
		c.close();
		if (path == null) {
			throw new FileNotFoundException("No entry for " + uri);
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		int m = match(uri);
		if (m % 2 == 0) {
			return m == 0 ? "vnd.android.cursor.dir/image" : "vnd.android.cursor.dir/audio";
		}
		Cursor c = query(uri, new String[] { MediaStore.MediaColumns.MIME_TYPE }, null, null, null);
		String type = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return type;
	}
}
