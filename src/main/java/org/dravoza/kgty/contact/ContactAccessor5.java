/*
 * Reads and writes the Android contacts provider through a ContentResolver, filling in the
 * AbstractContactAccessor operations with ContactsContract tables. The static block assigns the
 * base class's shared column-name and URI fields when the class is loaded, so any code reading
 * them gets the ContactsContract values. Group membership, birthdays, nicknames, phones and names
 * are all rows of the Data table, told apart by a mimetype string and read through the generic
 * data1/data2 columns. Methods that return a Cursor return it already on its first row, or null
 * when nothing matched, and the caller must close it. loadAllContactInfoById looks in the shared
 * cache Constant._allContact before it queries.
 */
package org.dravoza.kgty.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.contact.vo.Address;
import org.dravoza.kgty.contact.vo.Contact;
import org.dravoza.kgty.contact.vo.ContactList;
import org.dravoza.kgty.contact.vo.Email;
import org.dravoza.kgty.contact.vo.Group;
import org.dravoza.kgty.contact.vo.IM;
import org.dravoza.kgty.contact.vo.Organization;
import org.dravoza.kgty.utils.AndroidUtils;
import org.dravoza.kgty.utils.StringUtils;

public class ContactAccessor5 extends AbstractContactAccessor{

	static {
		// These are static fields of the base class, so the values assigned here are shared by
		// every reader of those fields once this class is loaded.
		CONTACT_DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
		CONTACT_ID = ContactsContract.Contacts._ID;
		PHONE_ID = ContactsContract.CommonDataKinds.Phone._ID;
		PHONE_NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
		PHONE_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		GROUP_TITLE = ContactsContract.Groups.TITLE;
		GROUP_ID = ContactsContract.Groups._ID;
		CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;
		DATA_CONTACT_URI = ContactsContract.Data.CONTENT_URI;
		PHONE_CONTACT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	}

	@Override
	public Cursor loadAddress(final ContentResolver cr) {

		// Asks for every column of each raw contact not flagged deleted. The cursor is returned on
		// its first row so callers can read at once, and null covers both a failed query and an
		// empty result.
		Cursor pCur = cr.query(ContactsContract.RawContacts.CONTENT_URI, null, "deleted = 0", null, null);
		if (pCur != null && pCur.moveToFirst()) {
			return pCur;
		} else {
			return null;
		}
	}


	@Override
	public List<Group> loadGroups(final ContentResolver cr) {

		// Always returns a list, never null: if a query or read throws, the exception is printed
		// and the groups collected so far are returned.
		List<Group> gList = new ArrayList<Group>();

		try {
			String where = ContactsContract.Groups.DELETED + " = ?";
			String[] whereParams = new String[] { "0" };
			// The projection order fixes the indexes read below: 0 is the group id and 1 is the
			// title.
			Cursor gcursor = cr.query(ContactsContract.Groups.CONTENT_URI, new String[] { ContactsContract.Groups._ID, ContactsContract.Groups.TITLE }, where, whereParams, null);
			if (gcursor != null && gcursor.getCount() > 0) {
				Group g = null;
				if (gcursor.moveToFirst()) {
					do {
						g = new Group();
						g.setGroupId(gcursor.getLong(0));
						g.setGroupTitle(gcursor.getString(1));
						// The title is also passed through AndroidUtils.cn2Spell and kept as a
						// second, spelled title on the Group.
						g.setPingyingTitle(AndroidUtils.cn2Spell(gcursor.getString(1)));
						gList.add(g);
					}while(gcursor.moveToNext());
				}
				gcursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return gList;
	}

	@Override
	public int queryContactsCountByGroup(final Long groupId, final ContentResolver cr) {

		int count = 0;

		// Membership rows keep the group id in data1, so this counts group_membership rows whose
		// data1 equals the id. The result is a count of rows, not of distinct contacts.
		String where = "mimetype" + " = ? AND " + "data1" + " = ?";
		String[] whereParams = new String[] { "vnd.android.cursor.item/group_membership", String.valueOf(groupId) };
		// An empty projection is enough because only getCount is read from the cursor.
		Cursor groupCursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[] {}, where, whereParams, null);

		if (groupCursor != null) {
			count = groupCursor.getCount();
			groupCursor.close();
		}
		return count;
	}

	@Override
	public int queryContactsOutGroup(final ContentResolver cr) {

		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.CONTACT_ID },
				ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/group_membership'", null, null);
		// The set removes repeated contact ids, so a contact in several groups is counted once.
		// For example, rows with contact ids 5, 5 and 9 give 2.
		Set<Long> set = new HashSet<Long>();
		int count = 0;
		if (c != null && c.moveToFirst()) {
			do {
				long id = c.getLong(0);
				set.add(id);
			} while (c.moveToNext());
			c.close();
			count = set.size();
			set.clear();
		}
		return count;
	}
	/*
	 * 更新分组名称
	 */
	@Override
	public boolean updateGroupName(String groupId, String groupName, ContentResolver cr) {
		// Returns false without touching the provider when either argument is empty.
		if (StringUtils.isEmpty(groupId) || StringUtils.isEmpty(groupName)) {
			return false;
		}

		String where = GROUP_ID + " = ?";
		String[] selctionArgs = { groupId };

		ContentValues values = new ContentValues();
		values.put(GROUP_TITLE, groupName);
		int index = cr.update(ContactsContract.Groups.CONTENT_URI, values, where, selctionArgs);

		// update returns the number of rows changed, so this is also true when no group had the id
		// (0 rows).
		return index >= 0;
	}
	@Override
	public boolean deleteCroup(String groupId, ContentResolver cr) {
		if (StringUtils.isEmpty(groupId)) {
			return false;
		}
		String where = GROUP_ID + " = ?";
		String[] selctionArgs = { groupId };

		// delete returns the number of rows removed; as in updateGroupName, 0 still gives true.
		int index = cr.delete(ContactsContract.Groups.CONTENT_URI, where, selctionArgs);

		return index >= 0;
	}
	@Override
	public Group createGroup(String groupName, ContentResolver cr) {

		Group group = null;
		
		if (!StringUtils.isEmpty(groupName)) {
			ContentValues values = new ContentValues();
			values.put(GROUP_TITLE, groupName);
			// The returned Uri points at the new group row, so querying it reads back the id the
			// provider assigned.
			Uri uri = cr.insert(ContactsContract.Groups.CONTENT_URI, values);

			// 取出新插入的分组的Id
			Cursor cursor = cr.query(uri, new String[] { GROUP_ID, GROUP_TITLE }, null, null, null);
			// group stays null when the name is empty or no cursor comes back. A cursor with rows
			// whose moveToFirst fails yields a Group with no fields set.
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					group = new Group();
					if (cursor.moveToFirst()) {
						group.setGroupId(cursor.getLong(0));
						group.setGroupTitle(cursor.getString(1));
						group.setPingyingTitle(AndroidUtils.cn2Spell(cursor.getString(1)));
					}
				}
				cursor.close();
			}

		}
		return group;
	}
	/**
	 * 向分组中插入联系人
	 */
	@Override
	public boolean insertContactToGroup(String groupId, List<Long> contacts, ContentResolver cr) {

		// A null list or an empty group id gives false. An empty list gives true with no inserts.
		if (StringUtils.isEmpty(groupId) || contacts == null) {
			return false;
		}

		// One ContentValues object is reused for each insert. Every key is put again on each pass,
		// so each row carries the current raw contact id.
		ContentValues values = new ContentValues();
		for (int i = 0; i < contacts.size(); i++) {
			values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/group_membership");
			values.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
			values.put(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, contacts.get(i));
			cr.insert(ContactsContract.Data.CONTENT_URI, values);
		}

		// true is returned once the arguments pass the check, whatever each insert yields.
		return true;
	}
	
	/*
	 * 从分组中删除联系人
	 */
	@Override
	public boolean deleteContactFromGroup(String groupId, List<Long> contacts, ContentResolver cr) {

		if (StringUtils.isEmpty(groupId) || contacts == null) {
			return false;
		}

		// Issues one delete per raw contact. Each delete matches the group id in data1, the
		// membership mimetype and that raw contact id.
		for (int i = 0; i < contacts.size(); i++) {
			String where = "data1 = ? AND mimetype = ? AND "
					+ ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID + " = ?";
			String[] whereParams = new String[] { groupId, "vnd.android.cursor.item/group_membership",
					String.valueOf(contacts.get(i)) };
			cr.delete(ContactsContract.Data.CONTENT_URI, where, whereParams);
		}

		return true;
	}
	/*
	 * 更新生日
	 */
	@Override
	public boolean updateBrithday(String brithday, String id, ContentResolver cr) {

		if (StringUtils.isEmpty(brithday) || StringUtils.isEmpty(id)) {
			return false;
		}

		// data2 = 3 is ContactsContract's birthday event type, so other contact_event rows of the
		// raw contact are left untouched.
		String where = "raw_contact_id = ? AND mimetype='vnd.android.cursor.item/contact_event' AND data2='3'";
		String[] params = new String[] { id };
		ContentValues values = new ContentValues();
		values.put("data1", brithday);

		int index = cr.update(ContactsContract.Data.CONTENT_URI, values, where, params);

		// This is an upsert: a new row is inserted only when the update changed nothing. The extra
		// keys go into the same values, so data1 carries over into the insert.
		if (index <= 0) {
			values.put("raw_contact_id", id);
			values.put("mimetype", "vnd.android.cursor.item/contact_event");
			values.put("data2", 3);
			Uri uri = cr.insert(ContactsContract.Data.CONTENT_URI, values);
			// A null Uri from insert counts as failure (0) and any Uri counts as one row (1).
			index = uri == null ? 0 : 1;
		}

		return index > 0;
	}

	/*
	 * 更新昵称
	 */
	@Override
	public boolean updateNickName(String nickName, String id, ContentResolver cr) {
		if (StringUtils.isEmpty(nickName) || StringUtils.isEmpty(id)) {
			return false;
		}

		// Same update-then-insert pattern as updateBrithday, without a type column.
		String where = "raw_contact_id = ? AND mimetype = 'vnd.android.cursor.item/nickname'";
		String[] params = new String[] { id };
		ContentValues values = new ContentValues();
		values.put("data1", nickName);

		int index = cr.update(ContactsContract.Data.CONTENT_URI, values, where, params);

		if (index <= 0) {
			values.put("raw_contact_id", id);
			values.put("mimetype", "vnd.android.cursor.item/nickname");
			Uri uri = cr.insert(ContactsContract.Data.CONTENT_URI, values);
			index = uri == null ? 0 : 1;
		}

		return index > 0;
	}

	@Override
	public Cursor getBrithday(ContentResolver cr, long id) {
		
		String[] projection = new String[] { "data1" };
		// This matches contact_id (the aggregate contact), while updateBrithday matches
		// raw_contact_id. The birthday text is data1 of the first matching row.
		String where = "contact_id = ? AND mimetype='vnd.android.cursor.item/contact_event' AND data2='3'";
		String[] whereParams = new String[] { String.valueOf(id) };
		Cursor brithdayCursor = cr.query(ContactsContract.Data.CONTENT_URI, projection, where, whereParams, null);

		// An empty cursor is closed here and null is returned, so callers only need a null test.
		if (brithdayCursor != null && brithdayCursor.getCount() > 0) {
			brithdayCursor.moveToFirst();
		} else {
			if (brithdayCursor != null) brithdayCursor.close();
			brithdayCursor = null;
		}

		return brithdayCursor;
	}

	/*
	 * 从ContactsContract.Data.CONTENT_URI中取联系人昵称
	 */
	@Override
	public Cursor getNickName(ContentResolver cr, long id) {

		// 获得指定联系人的昵称
		Cursor nickNameCursor = cr.query(ContactsContract.Data.CONTENT_URI, 
				new String[] { "data1" },
				"contact_id = " + id + " AND mimetype='vnd.android.cursor.item/nickname'", 
				null, null);

		if (nickNameCursor != null && nickNameCursor.getCount() > 0) {
			nickNameCursor.moveToFirst();
		} else {
			if (nickNameCursor != null) nickNameCursor.close();
			nickNameCursor = null;
		}

		return nickNameCursor;
	}

	@Override
	public Cursor getPhoneNumbers(ContentResolver cr, long id) {

		String where = PHONE_CONTACT_ID + " = ?";
		String[] whereParams = new String[] { String.valueOf(id) };

		// All columns of the phone rows for the contact are returned, with the cursor on its first
		// row or null.
		Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where,
				whereParams, null);
		if (phoneCursor != null && phoneCursor.getCount() > 0) {
			phoneCursor.moveToFirst();
		} else {
			if (phoneCursor != null) phoneCursor.close();
			phoneCursor = null;
		}

		return phoneCursor;
	}

	/*
	 * 根据筛选条件查找contact id列表
	 */
	@Override
	public List<Long> doFilter(ContentResolver cr, String filter, int mode, String groupId) {
		// 默认实现为按联系人姓名过滤
		List<Long> ids = null;
		// Returns null, not an empty list, when cr or filter is empty, when mode is not 0, or when
		// nothing matches, so callers must test for null. groupId is not read.
		if (cr == null || TextUtils.isEmpty(filter)) {
			return ids;
		}

		Cursor cur1;
		// The % on both sides makes LIKE a substring match, for example filter li becomes %li%.
		String likeArg = "%" + filter + "%";

		switch (mode) {
		case 0:
			// Build.VERSION.SDK holds the API level as a string. Above 7, sort_key is searched as
			// well.
			if (Integer.valueOf(Build.VERSION.SDK) > 7) {
				// data1 is matched across every mimetype, so a filter can hit a name, a number or
				// any other data1 value.
				cur1 = cr.query(ContactsContract.Data.CONTENT_URI, new String[] { "raw_contact_id" }, 
						"data1" + " like ? or " + "sort_key" + " like ?", 
						new String[] { likeArg, likeArg }, null);
			} else {
				cur1 = cr.query(ContactsContract.Data.CONTENT_URI, new String[] { "raw_contact_id" }, 
						"data1" + " like ?", //2.1系统中不存在sort_key列
						new String[] { likeArg }, null);
			}

			if (cur1 != null && cur1.moveToFirst()) {
				ids = new ArrayList<Long>();
				// The set drops raw contact ids that repeat across several matching rows. The
				// returned order follows HashSet iteration, not the provider's order.
				Set<Long> idSet = new HashSet<Long>();
				do {
					idSet.add(cur1.getLong(0));
				} while (cur1.moveToNext());
				ids.addAll(idSet);
				cur1.close();
			}
			break;
		}

		return ids;

	}
	/*
	 * 查询3天内生日联系人,返回一个有三个key值的HashMap以uirMap.get(1)是今天的，get(2)是明天的，以此类推。
	 * 每个key对应一个LIST，其中存放了联系人ID
	 *eg:List<Long> idList = uirMap.get(1);
	 */
	@Override
	public Map<Integer, List<Long>> queryNearlyBirthday(ContentResolver cr) {

		Map<Integer, List<Long>> uirMap = new HashMap<Integer, List<Long>>();
		List<Long> uirList1 = new ArrayList<Long>();
		List<Long> uirList2 = new ArrayList<Long>();
		List<Long> uirList3 = new ArrayList<Long>();


		try {
			Calendar cal = Calendar.getInstance();
			// Dates are compared as unpadded month-day text with the year ignored, for example
			// January 5 becomes 1-5, so a birthday matches in any year.
			String today = (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
			// Calendar.add rolls over month and year ends, so run on December 31 the next two keys
			// are 1-1 and 1-2.
			cal.add(Calendar.DATE, 1);

			String tomorrow = (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
			cal.add(Calendar.DATE, 1);

			String postnatal = (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);


			String where = ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/contact_event' AND data2='3'";

			Cursor brithdayCursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, null, null);

			if (brithdayCursor != null && brithdayCursor.moveToFirst()) {
				do {
					// data1 is read as loadAllContactInfoById reads it: epoch milliseconds or a
					// "yyyy-MM-dd" / "yyyy/MM/dd" date, reduced to the local day's start. A row that
					// gives no date is skipped.
					String brithdayMs = StringUtils.formatDate(brithdayCursor.getString(brithdayCursor
							.getColumnIndex("data1")));
					// In a do-while, continue jumps to the moveToNext condition, so a row without
					// a date is skipped and the scan goes on.
					if (brithdayMs.length() == 0) continue;
					// cal is reused for each row after the three keys are built. The keys are
					// already strings, so overwriting cal does not change them. A data1 that
					// parseLong rejects throws, and the outer catch ends the scan.
					cal.setTimeInMillis(Long.parseLong(brithdayMs));

					String brithdayStr = (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);

					if (brithdayStr.equals(today)) {
						// The id stored is raw_contact_id from the same Data row as the birthday.
						// A date matching none of the three keys is ignored.
						uirList1.add(brithdayCursor.getLong(brithdayCursor.getColumnIndex("raw_contact_id")));

					} else if (brithdayStr.equals(tomorrow)) {

						uirList2.add(brithdayCursor.getLong(brithdayCursor.getColumnIndex("raw_contact_id")));
					} else if (brithdayStr.equals(postnatal)) {

						uirList3.add(brithdayCursor.getLong(brithdayCursor.getColumnIndex("raw_contact_id")));
					}
				} while (brithdayCursor.moveToNext());
				brithdayCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The map always holds keys 1, 2 and 3, even when the query fails or finds nothing; lists
		// left empty or partly filled are still put.
		uirMap.put(1, uirList1);
		uirMap.put(2, uirList2);
		uirMap.put(3, uirList3);

		return uirMap;
	}

	/*
	 * 获得拥有生日信息的联系人个数
	 */
	@Override
	public int getHasBrithdayContactCount(ContentResolver cr) {

		int count = 0;

		// 获得拥有生日信息的联系人
		String where = ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/contact_event' AND data2='3'";
		// getCount counts birthday rows, so a contact whose raw contacts each hold a birthday is
		// counted once per row.
		Cursor brithdayCursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, null, null);
		if (brithdayCursor == null) {
			count = 0;
		} else {
			count = brithdayCursor.getCount();
			brithdayCursor.close();
		}
		return count;

	}

	/*
	 * 获得拥有昵称信息的联系人个数
	 */
	@Override
	public int getHasNicknameContactCount(ContentResolver cr) {
		int count = 0;

		// 获得拥有昵称信息的联系人
		String where = ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/nickname'";
		// As with birthdays, this counts nickname rows, not distinct contacts.
		Cursor nickNameCursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, null, null);
		if (nickNameCursor != null) {
			count = nickNameCursor.getCount();
			nickNameCursor.close();
		}
		return count;

	}

	private ArrayList<Email> getEmailAddress(ContentResolver cr, String contactID) {
		String where;
		String[] whereParams;
		ArrayList<Email> emList = new ArrayList<Email>();
		where = ContactsContract.CommonDataKinds.Email._ID + " = ?";
		whereParams = new String[] { contactID };
		Cursor emailCursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, where,
				whereParams, null);
		if (emailCursor != null && emailCursor.getCount() > 0) {
			if (emailCursor.moveToFirst()) {
				do {
					String emaildata = emailCursor.getString(emailCursor.getColumnIndex("data1"));
					String emailType = emailCursor.getString(emailCursor.getColumnIndex("data2"));
					Email emailItem = new Email(emaildata, emailType);
					emList.add(emailItem);
				} while (emailCursor.moveToNext());

			}
			emailCursor.close();
		}

		return emList;
	}

	/**
	 * Get All notes
	 */
	private ArrayList<String> getContactNotes(ContentResolver cr, String id) {
		String where = ContactsContract.Data.CONTACT_ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE
				+ " = ?";
		ArrayList<String> notes = new ArrayList<String>();

		String[] whereParameters = new String[] { id, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE };

		Cursor noteCur = cr.query(ContactsContract.Data.CONTENT_URI, null, where, whereParameters, null);
		// Only the first note row is read, so the list holds at most one note. An empty note is
		// left out.
		if (noteCur.moveToFirst()) {
			String note = noteCur.getString(noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
			if (note.length() > 0) {
				notes.add(note);
			}
		}
		noteCur.close();
		return notes;
	}

	/**
	 * Get All Address
	 */
	private ArrayList<Address> getContactAddresses(ContentResolver cr, String id) {
		String where = ContactsContract.Data.CONTACT_ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE
				+ " = ?";
		ArrayList<Address> addrList = new ArrayList<Address>();

		String[] whereParameters = new String[] { id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };

		Cursor addrCur = cr.query(ContactsContract.Data.CONTENT_URI, null, where, whereParameters, null);

		// moveToNext on a fresh cursor moves to the first row, so this loop visits every postal
		// address row of the contact.
		while (addrCur.moveToNext()) {

			String poBox = addrCur.getString(addrCur
					.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
			String street = addrCur.getString(addrCur
					.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
			String city = addrCur.getString(addrCur
					.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
			String state = addrCur.getString(addrCur
					.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
			String postalCode = addrCur.getString(addrCur
					.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
			String country = addrCur.getString(addrCur
					.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
			String type = addrCur.getString(addrCur
					.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

			// The REGION column is passed into the state position of Address.
			Address a = new Address(poBox, street, city, state, postalCode, country, type);

			addrList.add(a);
		}
		addrCur.close();
		return addrList;
	}

	/**
	 * Get IM details
	 */
	private ArrayList<IM> getIM(ContentResolver cr, String id) {
		String where = ContactsContract.Data.CONTACT_ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE
				+ " = ?";
		ArrayList<IM> imList = new ArrayList<IM>();
		String[] whereParameters = new String[] { id, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE };

		Cursor imCur = cr.query(ContactsContract.Data.CONTENT_URI, null, where, whereParameters, null);
		// Only the first IM row is read. Email.DATA2 names the same generic data2 column that
		// holds the IM type.
		if (imCur.moveToFirst()) {
			String imName = imCur.getString(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
			String imType = imCur.getString(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA2));
			if (imName.length() > 0) {
				IM im = new IM(imName, imType);
				imList.add(im);
			}
		}
		imCur.close();
		return imList;

	}

	/**
	 * Get Organizations
	 */
	private Organization getContactOrg(ContentResolver cr, String id) {

		// An Organization is always returned. Its fields are set only when the first organization
		// row has a non-empty company.
		Organization org1 = new Organization();

		String where = ContactsContract.Data.CONTACT_ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE
				+ " = ?";
		String[] whereParameters = new String[] { id,
				ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
		Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI, null, where, whereParameters, null);
		if (orgCur.moveToFirst()) {

			String orgName = orgCur.getString(orgCur
					.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
			String title = orgCur.getString(orgCur
					.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
			if (orgName.length() > 0) {
				org1.setOrganization(orgName);
				org1.setTitle(title);
			}
		}
		orgCur.close();
		return org1;

	}


	@Override
	public Contact loadAllContactInfoById(long id, ContentResolver cr) {
		Contact contact;
		// A Contact already in Constant._allContact under this id is returned as it is, without a
		// query.
		if(Constant._allContact.get(id) != null){
			contact = Constant._allContact.get(id);
		}
		else {
			// All Data rows of one raw contact are read in a single query and sorted out by
			// mimetype below. Because id is a long, the selection text holds only digits.
			Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, "raw_contact_id = " + id, null, null);

			// With no rows, the contact comes back with only its id set. A contact built here is
			// not added to the cache.
			contact = new Contact();
			contact.setId(id);

			if(cursor != null && cursor.moveToFirst()){
				List<String> numbers = new ArrayList<String>();
				StringBuilder groupIdStr = new StringBuilder();
				do{
					String type = cursor.getString(cursor.getColumnIndex("mimetype"));
					if(type.equals("vnd.android.cursor.item/name")){
						String displayName = cursor.getString(cursor.getColumnIndex("data1"));
						// An empty name is shown as 未知, while cn2Spell still gets the raw value.
						contact.setDisplayName(TextUtils.isEmpty(displayName) ? "未知" : displayName);
						
						contact.setPinyingName(AndroidUtils.cn2Spell(displayName));
					}
					else if(type.equals("vnd.android.cursor.item/nickname")){ //昵称		
						contact.setNickName(cursor.getString(cursor.getColumnIndex("data1")));
					}
					else if(type.equals("vnd.android.cursor.item/phone_v2")) {
						String phone = cursor.getString(cursor.getColumnIndex("data1"));
						// Dashes are removed, so 12-34 becomes 1234. Each phone row replaces the
						// default phone, so the last number read becomes the default.
						if(phone.indexOf("-") > -1) {
							phone = phone.replace("-", "");
						}
						numbers.add(phone);
						contact.setDefaultPhone(phone);
						contact.setPhone(numbers);
					}
					else if(type.equals("vnd.android.cursor.item/contact_event")){ //生日
						// Every contact_event row overwrites the birthday with no check on data2,
						// so the last event row read wins.
						contact.setBirthday(StringUtils.formatDate(cursor.getString(cursor.getColumnIndex("data1"))));
					}
					else if(type.equals("vnd.android.cursor.item/group_membership")){ //所属群组
						// Group ids build up as comma-terminated text, so groups 2 and 7 give 2,7,
						// (with the trailing comma).
						groupIdStr.append(cursor.getString(cursor.getColumnIndex("data1"))).append(",");
						contact.setGroupId(groupIdStr.toString());
					}
				}while(cursor.moveToNext());
				cursor.close();
			}
		}

		return contact;
	}

	@Override
	public ContactList getAllContact(ContentResolver cr) {
		return null;
	}

	@Override
	public List<Long> getContactListByGroup(ContentResolver cr, Long groupId) {
		List<Long> list = new ArrayList<Long>();
		// groupId is unboxed for this comparison, so a null argument throws NullPointerException.
		// The value 0 stands for all contacts and gets an empty list here.
		if (groupId != 0l) {// 非全部
			String where = "mimetype" + " = ? AND " + "data1" + " = ?";
			String[] whereParams = new String[] { "vnd.android.cursor.item/group_membership", String.valueOf(groupId) };
			// Collects the raw contact id of each membership row whose data1 is the group id.
			// Duplicates are kept.
			Cursor groupCursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[] { "raw_contact_id" }, where,
					whereParams, null);

			if (groupCursor != null && groupCursor.moveToFirst()) {

				do {

					long id = groupCursor.getLong(0);

					list.add(id);

				} while (groupCursor.moveToNext());

				groupCursor.close();
			}
		} 
		return list;
	}

	@Override
	public ContactList queryContactsPhoneByIds(ContentResolver cr,
			List<String> contactIDs) {
		return null;
	}

	@Override
	public ContactList queryEditMorePhone(ContentResolver cr, Cursor cur) {
		return null;
	}

	@Override
	public List<Long> getAllContactIds(ContentResolver cr) {
		List<Long> arr = new ArrayList<Long>();
		Cursor cur ;
		// Above API 7, rows come ordered by sort_key. Before that, the provider's order is used.
		if(Integer.valueOf(Build.VERSION.SDK) > 7) {
			cur = cr.query(ContactsContract.RawContacts.CONTENT_URI, null, "deleted = 0",
					null, "sort_key asc");
		}
		else {
			cur = cr.query(ContactsContract.RawContacts.CONTENT_URI, null, "deleted = 0",
					null, null);
		}
		if (cur != null && cur.moveToFirst()) {
			do {
				// Reads contact_id, not the raw contact id, so a contact linked from several raw
				// contacts appears several times in the list.
				long id = cur.getLong(cur.getColumnIndex("contact_id"));
				arr.add(id);
			} while (cur.moveToNext());
			cur.close();
		}
		return arr;
	}

}
