/*
 * Remote interface that runs a described procedure and returns its result.
 */
package com.ixnovia.plaant.scheduler;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ProcedureCaller extends EJBObject {
	final String JNDI_NAME="java:comp/env/ejb/ProcedureCaller";
	
	Object call(ProcedureCallDescriptor descr) throws RemoteException;
}
