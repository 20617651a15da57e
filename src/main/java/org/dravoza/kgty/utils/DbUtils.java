/*
 * Static helpers over two stores: MediaStore, where image rows are inserted, images of one folder
 * and mp3 audio under a path are listed, and one image's metadata is read, and named
 * SharedPreferences files, where string maps are written, read, pruned by value or cleared. The
 * MediaStore image reads share IMAGE_PROJECTION and the INDEX_* positions computed from it when
 * the class loads. A null resolver, context or required argument is logged and yields null or no
 * action, and exceptions inside the work are printed and swallowed, so callers see partial or
 * empty results rather than errors.
 */
package org.dravoza.kgty.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

	private static final String TAG = "DbUtils";
	/**
	 * Bound, in this order, to the three "?" placeholders of the MIME clause in
	 * queryExternalContentUri.
	 */
	public static final String[] sAcceptableImageTypes = new String[] {
			"image/jpeg", "image/png", "image/gif" };
	public static final String sortOrder = Media.DATE_TAKEN + " DESC";
	/**
	 * The INDEX_* fields below depend on this array being initialised first; moving it after them
	 * would make indexOf run on a null array during class loading.
	 */
	public static final String[] IMAGE_PROJECTION = new String[] {
			Media._ID, Media.DATA, Media.DATE_TAKEN,
			Media.MINI_THUMB_MAGIC, Media.ORIENTATION, Media.MIME_TYPE };
	/**
	 * With the projection as written the positions are _ID 0, DATA 1, DATE_TAKEN 2,
	 * MINI_THUMB_MAGIC 3, ORIENTATION 4 and MIME_TYPE 5; a column removed from the projection
	 * would give -1.
	 */
	public static final int INDEX_ID = indexOf(DbUtils.IMAGE_PROJECTION,
			Media._ID);
	public static final int INDEX_DATA = indexOf(DbUtils.IMAGE_PROJECTION,
			Media.DATA);
	public static final int INDEX_MIME_TYPE = indexOf(
			DbUtils.IMAGE_PROJECTION, Media.MIME_TYPE);
	public static final int INDEX_DATE_TAKEN = indexOf(
			DbUtils.IMAGE_PROJECTION, Media.DATE_TAKEN);
	public static final int INDEX_MINI_THUMB_MAGIC = indexOf(
			DbUtils.IMAGE_PROJECTION, Media.MINI_THUMB_MAGIC);
	public static final int INDEX_ORIENTATION = indexOf(
			DbUtils.IMAGE_PROJECTION, Media.ORIENTATION);

	/** ******************添加外部共享数据************************ */
	/**
	 * 往存储中添加相关信息
	 * 
	 * @param fileMap
	 * @param cr
	 */
	public static void insertExternalContentUri(
			Map<String, String> fileMap, ContentResolver cr) {
		if (fileMap == null || cr == null) {
			Log.i(TAG, "not the data can be stored or  ContentResolver is null");
			return;
		}
		ContentValues values = new ContentValues();
		// Each map entry becomes one column-to-value pair, so the map's keys must be MediaStore
		// image column names.
		Set<String> keys = fileMap.keySet();
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			String key = it.next();
			String value = fileMap.get(key);
			values.put(key, value);
		}
		try {
			// Any exception from the provider is printed and dropped, and the new row's Uri is not
			// returned.
			cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** ******************查询外部共享数据************************ */
	/**
	 * 查询外部存储图片
	 * 
	 * @param bucketIdName
	 *            (查询的path)
	 * @param cr
	 *            (内容解析者)
	 * @return （返回查询到的Uri集合）
	 */
	public static List<Uri> queryExternalContentUri(String bucketIdName,
			ContentResolver cr) {
		if (cr == null || StringUtils.isEmpty(bucketIdName)) {
			Log.i(TAG, "bucketIdName is null or  ContentResolver is null");
			return null;
		}
		List<Uri> images = new ArrayList<Uri>();
		// The bucket id is the hash of the lower-cased folder name, passed both as a URI parameter
		// and in the bucket_id condition.
		final Uri uri = Media.EXTERNAL_CONTENT_URI
				.buildUpon()
				.appendQueryParameter("bucketId",
						getBucketId(bucketIdName)).build();
		// The bucket id is a decimal number string, so quoting it yields a plain string comparison
		// against bucket_id.
		String sWhereClause = "(" + Media.MIME_TYPE + " in (?, ?, ?)) and "
				+ "bucket_id" + " = '"
				+ getBucketId(bucketIdName) + "'";
		Cursor c = null;
		try {
			c = cr.query(uri, IMAGE_PROJECTION, sWhereClause,
					sAcceptableImageTypes, sortOrder);
			// An empty or null cursor leaves the list empty; the do-while is only entered once
			// moveToFirst has placed the cursor on a row.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					long id = c.getLong(INDEX_ID);
					Uri imageUri = ContentUris.withAppendedId(
							Media.EXTERNAL_CONTENT_URI, id);
					File f = new File(c.getString(INDEX_DATA));
					// Rows whose file no longer exists on disk are skipped, so the list can be
					// shorter than the cursor count.
					if (imageUri != null && f.exists()) {
						images.add(imageUri);
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
		return images;
	}

	/**
	 * 查询外部存储铃声
	 * 
	 * @param bucketIdName
	 *            （文件夹路径）
	 * @param cr
	 *            (内容解析者)
	 * @return （返回查询到的Uri集合）
	 */
	public static List<Uri> queryExternalAudioContentUri(String bucketIdName,
			ContentResolver cr) {
		if (cr == null || StringUtils.isEmpty(bucketIdName)) {
			Log.i(TAG, "bucketIdName is null or  ContentResolver is null");
			return null;
		}
		// the folder path is bound as an argument, not concatenated into the SQL
		String sWhereClause = MediaStore.Audio.Media.MIME_TYPE + "  in (?,?)  and "
				+ MediaStore.Audio.Media.DATA + " like ?";
		// The third element fills the LIKE placeholder: a path argument of "Music" becomes
		// "%Music%", matching any DATA path containing that text anywhere.
		final String[] sAcceptableRingToneTypes = new String[] { "audio/mp3","audio/mpeg", "%" + bucketIdName + "%" };
		String sortOrder = MediaStore.Audio.Media.DATE_ADDED+" DESC";
		List<Uri> ringTones = new ArrayList<Uri>();
		// No projection is passed, so every audio column is returned and columns are looked up by
		// name instead of by fixed index.
		final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().build();
		Cursor c = null;
		try {
			c = cr.query(uri, null, sWhereClause,
					sAcceptableRingToneTypes,sortOrder);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					long id = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
					Uri ringtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
					File f = new File(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
					// As with images, only entries whose file exists are kept, newest DATE_ADDED
					// first.
					if(ringtoneUri!=null && f.exists()){
						ringTones.add(ringtoneUri);
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
		return ringTones;
	}

	/**
	 * 按照Uri查询
	 * 
	 * @param uri
	 * @param cr
	 */
	public static Map<String, String> queryDataByOne(Uri uri,
			ContentResolver cr) {
		if (uri == null || cr == null) {
			Log.i(TAG, "uri is null or  ContentResolver is null");
			return null;
		}
		Map<String, String> imageInfo = null;
		try {
			// the INDEX_* constants refer to positions in IMAGE_PROJECTION
			Cursor c = cr.query(uri, IMAGE_PROJECTION, null, null, null);
			c.moveToFirst();
			// Metadata is returned only when the Uri matches exactly one row; zero or several rows
			// leave the result null.
			if (c != null && c.getCount() == 1) {
				imageInfo = new HashMap<String, String>();
				imageInfo.put(Media._ID, c.getString(INDEX_ID));
				imageInfo.put(Media.DATE_TAKEN,
						c.getString(INDEX_DATE_TAKEN));
				imageInfo.put(Media.MINI_THUMB_MAGIC,
						c.getString(INDEX_MINI_THUMB_MAGIC));
				imageInfo.put(Media.ORIENTATION,
						c.getString(INDEX_ORIENTATION));
				imageInfo.put(Media.MIME_TYPE,
						c.getString(INDEX_MIME_TYPE));
				imageInfo.put(Media.DATA,
						c.getString(INDEX_DATA));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imageInfo;
	}

	/**
	 * For example "A" lower-cases to "a", whose String.hashCode is 97, giving "97"; different
	 * paths can share a hash.
	 */
	private static String getBucketId(String path) {
		return String.valueOf(path.toLowerCase().hashCode());
	}

	/**
	 * Linear scan returning the first exact match, or -1 when the name is absent.
	 */
	private static int indexOf(String[] array, String s) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(s)) {
				return i;
			}
		}
		return -1;
	}

	/** ******************添加本地存储文件************************ */
	/**
	 * 往本地存储中添加相关信息，值为null时存为"-1"
	 */
	public static void insertSharedPreferences(String file_name,
			Map<String, String> valuesParams, Context context) {
		if (context == null) {
			Log.i(TAG, "context is null");
			return;
		}
		if (file_name == null || valuesParams == null
				|| valuesParams.size() <= 0) {
			Log.i(TAG, "No filename or not the data can be stored");
			return;
		}
		try {
			// commit() writes synchronously, and its result is ignored.
			SharedPreferences setting = context.getSharedPreferences(file_name,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = setting.edit();
			Set<String> keys = valuesParams.keySet();
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				String key = it.next();
				String value = valuesParams.get(key);
				// A null value is written as the string "-1", so readers cannot tell it apart from
				// a stored "-1".
				if (value == null) {
					value = "-1";
				}
				editor.putString(key, value);
			}
			// All entries are committed in one batch, so either every key is written or, on an
			// exception, none are.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询本地的相关信息
	 * 
	 * @param file_name
	 *            （文件名）
	 * @param context
	 *            (上下文)
	 * @param elements
	 *            (元素集合)
	 */
	public static Map<String, String> querySharedPreferences(
			String file_name, Context context, String[] elements) {
		if (context == null) {
			Log.i(TAG, "context is null");
			return null;
		}
		if (file_name == null) {
			Log.i(TAG, "No filename ");
			return null;
		}
		Map<String, String> datas = null;
		try {
			SharedPreferences setting = context.getSharedPreferences(file_name,
					Context.MODE_PRIVATE);
			datas = new HashMap<String, String>();
			// A null or empty key array returns every stored entry; otherwise only the named keys
			// come back, with the string "null" for any key not stored.
			if (elements == null || elements.length <= 0) {
				datas =  (Map<String, String>)setting.getAll();
			} else {
				for (int i = 0; i < elements.length; i++) {
					datas.put(elements[i],
							setting.getString(elements[i], "null"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}
	
	/**
	 * 删除值中包含number的项
	 *
	 * @param file_name
	 * @param number
	 * @param context
	 */
	public static void deleteSharedPreferencesChild(
			String file_name, String number, Context context) {
		try {
			SharedPreferences setting = context.getSharedPreferences(file_name,
					Context.MODE_PRIVATE);
			// Every stored value is assumed to be a String; each is tested for containing the
			// number.
			Map<String, String> values = (Map<String, String>) setting.getAll();
			Set<String> keys = values.keySet();
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				String key = it.next();
				String value = values.get(key);
				// Substring matching means a number "123" also removes a value such as "91234";
				// each removal is committed on its own.
				if (value.contains(number)) {
					SharedPreferences.Editor editor = setting.edit();
					editor.remove(key);
					editor.commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 清空所有项
	 *
	 * @param file_name
	 * @param context
	 */
	public static void clearSharedPreferences(
			String file_name, Context context) {
		try {
			SharedPreferences setting = context.getSharedPreferences(file_name,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = setting.edit();
			// Removes every key in the named file, committing at once.
			editor.clear();
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
