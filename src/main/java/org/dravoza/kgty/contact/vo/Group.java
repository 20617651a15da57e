/*
 * Holds a contact group's id, its title and a second title string set separately; the mutable
 * setters let callers fill it field by field. It is Serializable, so it can be passed in extras.
 */
package org.dravoza.kgty.contact.vo;

import java.io.Serializable;

/**
 * A contact group of the phone's contacts.
 */
public class Group implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long groupId;
	private String groupTitle;
	private String pingyingTitle;

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	public void setPingyingTitle(String pingyingTitle) {
		this.pingyingTitle = pingyingTitle;
	}
}
