package com.ixnovia.plaant.businessFunctions.services.user;

import com.ixnovia.plaant.businessFunctions.services.PlaantService;
import com.ixnovia.plaant.businessFunctions.services.ServiceException;

import java.io.Serializable;

/**
 * Get information about user
 * 
 */
public interface UserService extends PlaantService, Serializable {
	
    /** Returns the UserInfo object (current if parameter is null). Otherwise, return the UserInfo of the user with the
     * same login as parameter.
	 * @param obj login name of the user
     * @return UserInfo object
     */
    public Object execute(Object obj) throws ServiceException;

}
