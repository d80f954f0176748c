/*
 * Remote view of an account, giving its details and letting callers replace its contact
 * information.
 */
package com.ixnovia.plaant.prefs;

import com.ixnovia.plaant.www.model.AccountModel;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * An interface of the account object.
 */
public interface Account extends EJBObject {
	
  public AccountModel getDetails() throws RemoteException;
  
	public void changeContactInformation(ContactInformation ci)
		throws RemoteException;
}
