/*
 * Home interface that creates ProcedureCaller session beans.
 */
package com.ixnovia.plaant.scheduler;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ProcedureCallerHome extends EJBHome {
	ProcedureCaller create() throws RemoteException, CreateException;
}
