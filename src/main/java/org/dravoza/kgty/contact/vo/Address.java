/*
 * Holds one postal address as seven strings set once in the constructor. It has no getters;
 * Serializable with a fixed serialVersionUID lets it travel inside serialized objects and extras.
 */
package org.dravoza.kgty.contact.vo;

import java.io.Serializable;

/**
 * A contact's postal address.
 */
public class Address implements Serializable {

	private static final long serialVersionUID = 1L;
	private String poBox;
	private String street;
	private String city;
	private String state;
	private String postalCode;
	private String country;
	private String type;

	public Address(String poBox, String street, String city, String state, String postalCode,
			String country, String type) {
		this.poBox = poBox;
		this.street = street;
		this.city = city;
		this.state = state;
		this.postalCode = postalCode;
		this.country = country;
		this.type = type;
	}
}
