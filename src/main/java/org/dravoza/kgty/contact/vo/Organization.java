/*
 * Holds a contact's organization and title, filled through setters. It has no getters and is
 * serializable.
 */
package org.dravoza.kgty.contact.vo;

import java.io.Serializable;

/**
 * A contact's company and job title.
 */
public class Organization implements Serializable {

	private static final long serialVersionUID = 1L;
	private String organization;
	private String title;

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
