/*
 * Holds the six user values given to its constructor and returns each from its matching getter; no
 * setters exist.
 */
package com.ixnovia.plaant.businessFunctions.services.user.impl;

import com.ixnovia.plaant.businessFunctions.services.user.UserInfo;

import java.util.List;
import java.util.Properties;

public class UserInfoImpl implements UserInfo {

	private String loginName;

	private String firstName;

	private String lastName;

	private String email;

	private List roles;

	private Properties properties;

	public UserInfoImpl(String loginName, String firstName, String lastName, String email, List roles, Properties properties) {

		this.loginName = loginName;

		this.firstName = firstName;

		this.lastName = lastName;

		this.email = email;

		// The list and properties are stored by reference and returned the same way, so later
		// changes by whoever holds them show through this object. Null values are accepted.
		this.roles = roles;

		this.properties = properties;
	}

	public String getFirstName() {

		return firstName;
	}

	public String getLastName() {

		return lastName;
	}
	public String getLoginName() {

		return loginName;
	}

	public String getEmail(){
		return email;
	}

	public List getRoles() {
		return roles;
	}

	public Properties getProperties(){
		return properties;
	}
}
