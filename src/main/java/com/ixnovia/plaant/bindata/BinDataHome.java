/*
 * EJB home interface whose create() yields a BinData remote reference.
 */
package com.ixnovia.plaant.bindata;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface BinDataHome extends EJBHome {
	BinData create() throws RemoteException, CreateException;
}
