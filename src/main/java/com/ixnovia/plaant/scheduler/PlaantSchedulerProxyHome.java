/*
 * Home interface that creates PlaantSchedulerProxy session beans.
 */
package com.ixnovia.plaant.scheduler;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PlaantSchedulerProxyHome extends EJBHome {
	PlaantSchedulerProxy create() throws RemoteException, CreateException;
}
