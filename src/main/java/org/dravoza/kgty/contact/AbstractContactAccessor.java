/*
 * Declares the contract for reading and editing the device's contacts through a ContentResolver:
 * contact lists, groups and group membership, phone numbers, nicknames, birthdays and filtering.
 * Callers get one shared implementation from getInstance, which loads a concrete subclass by name
 * through reflection and caches it. The public static URI and column-name fields are shared,
 * mutable state with no values set here. A comparator orders contacts by pinyin name.
 */
package org.dravoza.kgty.contact;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.dravoza.kgty.contact.vo.Contact;
import org.dravoza.kgty.contact.vo.ContactList;
import org.dravoza.kgty.contact.vo.Group;

/**
 * 读取联系人的抽象类
 * 
 */
public abstract class AbstractContactAccessor {

	public final static int PHONES_MODE = 0;

	public final static int GROUPS_MODE = 1;

	public final static int GROUP_MEMENBER_MODE = 2;

	/**
	 * These static fields are neither final nor assigned in this class, so each stays null until
	 * some other code sets it.
	 */
	public static Uri PHONE_CONTACT_URI;
	public static String PHONE_CONTACT_ID;
	public static String PHONE_NUMBER;
	public static String PHONE_ID;

	/* 联系人URI */
	public static Uri CONTACT_URI;
	/* 联系人ID */
	public static String CONTACT_ID;
	/* 联系人姓名 */
	public static String CONTACT_DISPLAY_NAME;

	/* 联系人联系数据URI */
	public static Uri DATA_CONTACT_URI;

	/* 组名称 */
	public static String GROUP_TITLE;
	/* 组ID */
	public static String GROUP_ID;

	protected final static String UNDELETED = "0";
	protected final static String DELETED = "1";

	/**
	 * Cached singleton. It is null until the first successful getInstance call and is then reused
	 * by every later call.
	 */
	protected static AbstractContactAccessor contactAccessor;

	/**
	 * Creates the accessor lazily on first use. The subclass is located by its fully qualified
	 * name and must extend this class, or asSubclass throws a ClassCastException.
	 */
	public static AbstractContactAccessor getInstance() {
		if (contactAccessor == null) {
			try {
				Class<? extends AbstractContactAccessor> clazz = Class
						.forName("org.dravoza.kgty.contact.ContactAccessor5")
						.asSubclass(AbstractContactAccessor.class);
				// newInstance needs an accessible no-argument constructor on the loaded class.
				contactAccessor = clazz.newInstance();
			} catch (Exception e) {
				// The exception is only printed, so this call returns null and the next call
				// attempts the load again.
				e.printStackTrace();
			}
		}
		return contactAccessor;
	}

	public abstract ContactList getAllContact(ContentResolver resolver);

	public abstract List<Group> loadGroups(ContentResolver contentResolver);

	public abstract List<Long> getContactListByGroup(
			ContentResolver contentResolver, Long groupId);

	public abstract Contact loadAllContactInfoById(long id,
			ContentResolver contentResolver);

	public abstract Cursor getPhoneNumbers(ContentResolver contentResolver,
			long contactId);

	public abstract Cursor getNickName(ContentResolver contentResolver,
			long contactId);

	// 获取联系人的生日
	public abstract Cursor getBrithday(ContentResolver contentResolver,
			long contactId);

	// 查询地址薄
	public abstract Cursor loadAddress(ContentResolver contentResolver);

	public abstract int getHasNicknameContactCount(
			ContentResolver contentResolver);

	public abstract int getHasBrithdayContactCount(
			ContentResolver contentResolver);

	public abstract int queryContactsCountByGroup(Long groupId,
			ContentResolver contentResolver);

	// 不在群里的联系人数量
	public abstract int queryContactsOutGroup(ContentResolver contentResolver);

	// 即将过生日的联系人ID
	public abstract Map<Integer, List<Long>> queryNearlyBirthday(
			ContentResolver contentResolver);

	// 通过联系人ID集合获取联系人实例集合
	public abstract ContactList queryContactsPhoneByIds(
			ContentResolver contentResolver, List<String> ids);

	// 把List添加到指定群组
	public abstract boolean insertContactToGroup(String groupId,
			List<Long> ids, ContentResolver contentResolver);

	public abstract boolean deleteContactFromGroup(String groupId,
			List<Long> ids, ContentResolver contentResolver);

	// 修改组信息
	public abstract boolean updateGroupName(String groupId, String newGroupName,
			ContentResolver contentResolver);

	// 修改昵称
	public abstract boolean updateNickName(String newNickName, String id,
			ContentResolver contentResolver);

	// 修改生日
	public abstract boolean updateBrithday(String newBrithday,
			String id, ContentResolver contentResolver);

	// 删除群组
	public abstract boolean deleteCroup(String groupId,
			ContentResolver contentResolver);

	// 过滤
	public abstract List<Long> doFilter(final ContentResolver contentResolver,
			final String option, final int optionType, String groupId);

	// 获得所有联系人ID
	public abstract List<Long> getAllContactIds(ContentResolver contentResolver);

	// 通过游标获取联系人集合
	public abstract ContactList queryEditMorePhone(
			final ContentResolver contentResolver, final Cursor cursor);

	public abstract Group createGroup(String title, ContentResolver contentResolver);

	/**
	 * An inner, non-static class, so each instance needs an enclosing accessor. It compares pinyin
	 * names without regard to case, so "li" sorts before "Wang" because 'l' comes before 'w'.
	 */
	protected class StuComp implements Comparator<Contact> {
		@Override
		public int compare(Contact o1, Contact o2) {
			return o1.getPinyingName().compareToIgnoreCase(o2.getPinyingName());
		}
	}

}
