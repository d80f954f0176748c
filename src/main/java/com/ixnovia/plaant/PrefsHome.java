/*
 * EJB home whose create yields the PrefsI remote for reading and writing preferences.
 */
package com.ixnovia.plaant;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PrefsHome extends EJBHome {

	public PrefsI create()
		 throws RemoteException, CreateException;
}
