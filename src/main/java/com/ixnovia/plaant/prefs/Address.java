/*
 * Holds the six parts of a postal address, fixed by the constructor and exposed through getters
 * only; ContactInformation holds one, and both are Serializable so they serialize together.
 */
package com.ixnovia.plaant.prefs;

import java.io.Serializable;

/**
 * Postal address of an account.
 */
public class Address implements Serializable {
	private String streetName1;
	private String streetName2;
	private String city;
	private String state;
	private String zipCode;
	private String country;

	/**
	 * Stores each argument as given, null included; nothing is checked.
	 */
	public Address(String streetName1, String streetName2, String city,
			String state, String zipCode, String country) {
		this.streetName1 = streetName1;
		this.streetName2 = streetName2;
		this.city = city;
		this.state = state;
		this.zipCode = zipCode;
		this.country = country;
	}

	public String getStreetName1() {
		return streetName1;
	}

	public String getStreetName2() {
		return streetName2;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getCountry() {
		return country;
	}
}
