/*
 * Carries one instant-messaging name and its type, set once in the constructor and serializable.
 */
package org.dravoza.kgty.contact.vo;

import java.io.Serializable;

/**
 * A contact's instant-messaging name and its type.
 */
public class IM implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String type;

	public IM(String name, String type) {
		this.name = name;
		this.type = type;
	}
}
