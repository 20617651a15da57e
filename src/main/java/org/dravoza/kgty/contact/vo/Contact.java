/*
 * Describes one picked contact. Equality uses only the raw id and defaultPhone, so one person with
 * two chosen numbers gives two distinct entries, while repeated picks of the same number match.
 * hashCode uses the id alone, which stays consistent with equals. clone comes from Object, so it
 * is a shallow copy.
 */
package org.dravoza.kgty.contact.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact as the screens pick it: a copy per chosen number, so two are equal when the raw
 * contact id and the chosen (default) phone are equal.
 */
public class Contact implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	private long id;
	private String displayName;
	private String pinyingName;
	private String nickName;
	/**
	 * Starts as an empty list, so getPhone is non-null unless setPhone is given null.
	 */
	private List<String> phone = new ArrayList<String>();
	private String defaultPhone;
	private String birthday;
	private String groupId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPinyingName() {
		return pinyingName;
	}

	public void setPinyingName(String pinyingName) {
		this.pinyingName = pinyingName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public List<String> getPhone() {
		return phone;
	}

	public void setPhone(List<String> phone) {
		this.phone = phone;
	}

	public String getDefaultPhone() {
		return defaultPhone;
	}

	public void setDefaultPhone(String defaultPhone) {
		this.defaultPhone = defaultPhone;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Contact)) {
			return false;
		}
		Contact c = (Contact) o;
		// Both defaultPhone values being null counts as equal. For example, id 7 with "a" against
		// id 7 with "b" is not equal, and id 7 with "a" against id 7 with "a" is.
		return id == c.id && (defaultPhone == null ? c.defaultPhone == null : defaultPhone.equals(c.defaultPhone));
	}

	@Override
	public int hashCode() {
		// Copies with the same id but different phones share a hash bucket yet stay unequal. A
		// long id is cut to its low 32 bits, which only affects spreading, not correctness.
		return (int) id;
	}
}
