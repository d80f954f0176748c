/*
 * Remote home for accounts: creates one from an id, status and contact data, or finds one by key
 * or by username and password.
 */
package com.ixnovia.plaant.prefs;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface AccountHome extends EJBHome {
public Account create(String userId, String status, ContactInformation info)
	 throws RemoteException, DuplicateKeyException, CreateException;
public Account findByPrimaryKey(String key)
	 throws RemoteException, FinderException;
public Account findForAuthentication(String username, String password)
	 throws RemoteException, FinderException, SecurityException;
}
