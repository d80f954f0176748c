/*
 * Bundles a name, telephone, e-mail and Address into one value fixed at construction and read
 * through getters only. The Address is kept by reference, not copied, and is serialized along with
 * this object.
 */
package com.ixnovia.plaant.prefs;

import java.io.Serializable;

/**
 * Contact data of an account: name, telephone, e-mail and address.
 */
public class ContactInformation implements Serializable {
	private String familyName;
	private String givenName;
	private String telephone;
	private String eMail;
	private Address address;

	public ContactInformation(String familyName, String givenName,
			String telephone, String eMail, Address address) {
		this.familyName = familyName;
		this.givenName = givenName;
		this.telephone = telephone;
		this.eMail = eMail;
		this.address = address;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getGivenName() {
		return givenName;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getEMail() {
		return eMail;
	}

	public Address getAddress() {
		return address;
	}
}
