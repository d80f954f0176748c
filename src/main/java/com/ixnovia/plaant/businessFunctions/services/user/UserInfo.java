/*
 * Read-only description of a user: login, first and last name, email, a raw list of roles and
 * extra properties.
 */
package com.ixnovia.plaant.businessFunctions.services.user;

import java.io.Serializable;
import java.util.List;
import java.util.Properties;

public interface UserInfo extends Serializable{
	
	public String getLoginName();

	public String getFirstName();

	public String getLastName();

    public String getEmail();

	public List getRoles();

	public Properties getProperties();
}
