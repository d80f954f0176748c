/*
 * EJB home whose create method returns a History remote reference.
 */
package com.ixnovia.plaant.history;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface HistoryHome extends EJBHome {
	public History create() throws RemoteException, CreateException;
}
