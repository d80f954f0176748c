/*
 * Remote home interface whose create() returns a new UserXml bean reference.
 */
package com.ixnovia.plaant.prefs;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface UserXmlHome extends EJBHome {

    UserXml create() throws RemoteException, CreateException;
}
