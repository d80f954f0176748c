/*
 * Remote interface of the scheduler proxy bean; it mirrors PlaantScheduler but takes procedure
 * classes as names, so the server can load them with the repository class loader.
 */
package com.ixnovia.plaant.scheduler;

import com.ixnovia.security.UserCredentials;
import com.ixnovia.tasks.TaskSchedulerException;

import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.EJBObject;

public interface PlaantSchedulerProxy extends EJBObject {
	/**
	 * PlaantSchedulerStub looks up this same string, written out literally.
	 */
	final String JNDI_NAME="java:comp/env/ejb/PlaantSchedulerProxy";
	
	void scheduleProcedure(Date date, UserCredentials uc, String procedureClass, Object initialData, String description) throws TaskSchedulerException, RemoteException;
	void scheduleProcedure(String procId, Date date, UserCredentials uc, String procedureClass, Object initialData, String description) throws TaskSchedulerException, RemoteException;
	void unscheduleProcedure(String procId) throws TaskSchedulerException, RemoteException;
}
