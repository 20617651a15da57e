/*
 * Wraps a ContentResolver for two provider tables named in ProviderMetaData: CONTENT_URI holds
 * user rows keyed by userName with number, nickname and birthday, and CONTENT_URI2 holds group
 * rows pairing userGroup with userNumber. Query methods copy each cursor row into a HashMap keyed
 * by column name, collect the maps in a list and close the cursor before returning. Write methods
 * build ContentValues and match rows with "=?" selections bound to their arguments. The class
 * keeps no state, so calls need no particular order beyond the caller supplying a resolver.
 */
package org.dravoza.kgty.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;

public class DB {

	/**
	 * 查询自己的信息
	 */
	public final ArrayList<HashMap<String, String>> queryUserAllInfo(
			ContentResolver resolver, String userName) {
		// A null projection returns every column, and only rows whose userName equals the argument
		// match.
		Cursor cursor = resolver.query(ProviderMetaData.CONTENT_URI, null,
				"userName" + "=?",
				new String[] { userName }, null);
		ArrayList<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		// Each matching row becomes one map, so two rows with the same name give two maps and no
		// match gives an empty list.
		while (cursor.moveToNext()) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			String userNumber = cursor.getString(cursor
					.getColumnIndex("userNumber"));
			String userNickname = cursor.getString(cursor
					.getColumnIndex("userNickname"));
			String userBirthday = cursor.getString(cursor
					.getColumnIndex("userBirthday"));
			hashMap.put("userNumber", userNumber);
			hashMap.put("userNickname", userNickname);

			// When StringUtils.isEmpty reports the birthday empty, a two-space string is stored
			// instead of the raw value.
			if (StringUtils.isEmpty(userBirthday)) {
				hashMap.put("userBirthday", "  ");
				
			} else {
				hashMap.put("userBirthday", userBirthday);
			}
			aList.add(hashMap);
		}
		cursor.close();
		return aList;
	}

	/**
	 * 根据groupName查询用户number
	 */
	public final String queryLinkmanByGroup(ContentResolver resolver,
			String selectionArgs) {
		Cursor cursor = resolver.query(ProviderMetaData.CONTENT_URI2, null,
				"userGroup" + "=?",
				new String[] { selectionArgs }, null);
		// The number is overwritten on every row, so the result is the userNumber of the last row
		// the cursor yields, or "" when no row has that group.
		String number = "";
		while (cursor.moveToNext()) {
			number = cursor.getString(cursor
					.getColumnIndex("userNumber"));
		}
		cursor.close();
		return number;
	}

	/**
	 * 查询用户信息
	 */
	public final ArrayList<HashMap<String, String>> queryUser(
			ContentResolver resolver, String selection,
			String[] selectionArgs, String sortOrder) {
		// Selection, arguments and sort order pass straight through to the provider; a null
		// selection returns every user row.
		Cursor cursor = resolver.query(ProviderMetaData.CONTENT_URI, null,
				selection, selectionArgs, sortOrder);
		ArrayList<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		while (cursor.moveToNext()) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			String userName = cursor.getString(cursor
					.getColumnIndex("userName"));
			String userNumber = cursor.getString(cursor
					.getColumnIndex("userNumber"));
			String userNickname = cursor.getString(cursor
					.getColumnIndex("userNickname"));
			String userBirthday = cursor.getString(cursor
					.getColumnIndex("userBirthday"));
			hashMap.put("userName", userName);
			hashMap.put("userNumber", userNumber);
			hashMap.put("userNickname", userNickname);
			// The birthday is stored as read, without the blank substitution that queryUserAllInfo
			// applies.
			hashMap.put("userBirthday", userBirthday);
			aList.add(hashMap);
		}
		cursor.close();
		return aList;
	}

	/**
	 * 插入联系人
	 */
	public final void insertInfo(ContentResolver resolver, String userName,
			String userNumber, String userNickmame, String userBirthday) {
		ContentValues cv = new ContentValues();
		cv.put("userName", userName);
		cv.put("userNumber", userNumber);
		cv.put("userNickname", userNickmame);
		cv.put("userBirthday", userBirthday);
		// The Uri returned by insert is not kept, so callers cannot learn the new row's id here.
		resolver.insert(ProviderMetaData.CONTENT_URI, cv);

	}

	/**
	 * 删除联系人
	 */
	public final void deleteInfo(ContentResolver resolver, String userName) {

		// Every row whose userName matches is removed, not only the first.
		resolver.delete(ProviderMetaData.CONTENT_URI,
				"userName" + "=?",
				new String[] { userName });

	}

	/**
	 * 更新用户信息
	 */
	public final void updateUser(ContentResolver resolver, String userName,
			String userNumber, String userNickname, String userBirth) {
		ContentValues cv = new ContentValues();
		cv.put("userName", userName);
		cv.put("userNumber", userNumber);
		cv.put("userNickname", userNickname);
		cv.put("userBirthday", userBirth);
		// All four columns are rewritten on rows matched by userName, and since userName is also
		// the match key it stays the same.
		resolver.update(ProviderMetaData.CONTENT_URI, cv,
				"userName" + "=?",
				new String[] { userName });

	}

	public void updateSystem(ContentResolver resolver, String nickname) {
		ContentValues cv = new ContentValues();
		cv.put("data1", nickname);
		// Targets the generic data1 column of the system ContactsContract.Data table, matching
		// rows whose data1 equals the nickname.
		resolver.update(ContactsContract.Data.CONTENT_URI, cv, "data1" + "=?",
				new String[] { nickname });

	}

	/**
	 * 查询分组的用户
	 */
	public final ArrayList<HashMap<String, String>> queryGroup(
			ContentResolver resolver) {
		// No selection or sort is given, so every group row comes back in provider order.
		Cursor cursor = resolver.query(ProviderMetaData.CONTENT_URI2, null,
				null, null, null);
		ArrayList<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		while (cursor.moveToNext()) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			String userGroup = cursor.getString(cursor
					.getColumnIndex("userGroup"));
			String userNumber = cursor.getString(cursor
					.getColumnIndex("userNumber"));
			// The groupId column is exposed under the map key "userId".
			String userId = cursor.getString(cursor
					.getColumnIndex("groupId"));
			hashMap.put("userGroup", userGroup);
			hashMap.put("userNumber", userNumber);
			hashMap.put("userId", userId);
			aList.add(hashMap);
		}
		cursor.close();
		return aList;
	}

	/**
	 * 删除分组
	 */
	public final void deleteGroup(ContentResolver resolver, String userGroup) {

		// Removes every row carrying that group name, for all numbers in it.
		resolver.delete(ProviderMetaData.CONTENT_URI2,
				"userGroup" + "=?",
				new String[] { userGroup });

	}

	/**
	 * 插入分组
	 */
	public final void insertGroup(ContentResolver resolver, String userNumber,
			String userGroup) {
		ContentValues cv = new ContentValues();
		cv.put("userNumber", userNumber);
		cv.put("userGroup", userGroup);
		resolver.insert(ProviderMetaData.CONTENT_URI2, cv);

	}

	/**
	 * 更新分组
	 */
	public void updateGroup(ContentResolver resolver, String userNumber,
			String userGroup) {
		ContentValues cv = new ContentValues();
		cv.put("userGroup", userGroup);
		cv.put("userNumber", userNumber);
		// Rows are matched by userGroup, so every row of that group receives the given userNumber.
		resolver.update(ProviderMetaData.CONTENT_URI2, cv,
				"userGroup" + "=?",
				new String[] { userGroup });

	}

	public void updateGroupByNumber(ContentResolver resolver,
			String userNumber, String userGroup) {
		ContentValues cv = new ContentValues();
		cv.put("userNumber", userNumber);
		cv.put("userGroup", userGroup);
		// Rows are matched by userNumber, so every row for that number is moved into the given
		// group.
		resolver.update(ProviderMetaData.CONTENT_URI2, cv,
				"userNumber" + "=?",
				new String[] { userNumber });

	}

}
