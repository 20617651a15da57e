/*
 * Carries one e-mail address and its type, set in the constructor and serializable with the
 * contact data.
 */
package org.dravoza.kgty.contact.vo;

import java.io.Serializable;

/**
 * A contact's e-mail address and its type.
 */
public class Email implements Serializable {

	private static final long serialVersionUID = 1L;
	private String address;
	private String type;

	public Email(String address, String type) {
		this.address = address;
		this.type = type;
	}
}
