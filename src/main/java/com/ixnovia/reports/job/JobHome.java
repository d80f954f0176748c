/*
 * Home interface through which clients create Job session beans.
 */
package com.ixnovia.reports.job;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface JobHome extends EJBHome {
	public Job create() throws RemoteException, CreateException;
}
