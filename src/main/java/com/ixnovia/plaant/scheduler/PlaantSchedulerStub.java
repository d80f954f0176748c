/*
 * Client-side PlaantScheduler that forwards each call to the PlaantSchedulerProxy bean, sending
 * the procedure class as its name. The constructor looks up the bean's home; if the lookup fails
 * it logs a warning and leaves the proxy null rather than failing. Every operation then throws
 * IllegalStateException through checkInstalled. Remote errors are rethrown as RuntimeException.
 */
package com.ixnovia.plaant.scheduler;

import com.ixnovia.security.UserCredentials;
import com.ixnovia.tasks.TaskSchedulerException;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class PlaantSchedulerStub implements PlaantScheduler {
	/**
	 * Null means the service was not found when this stub was built.
	 */
	private final PlaantSchedulerProxy proxy;
	 
	public PlaantSchedulerStub(InitialContext ctx) {
		PlaantSchedulerProxyHome home;
		try {
			home= (PlaantSchedulerProxyHome) ctx.lookup("java:comp/env/ejb/PlaantSchedulerProxy");
		} catch (NamingException e) {
			Log.warn("Scheduler service not installed.");
			proxy=null;
			return;
		}
		// Unlike a failed lookup, a failure to create the bean makes the constructor throw.
		try {
			proxy = home.create();
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (CreateException e) {
			throw new RuntimeException(e);
		}
	}
	
	public PlaantSchedulerStub() {
		// Uses a new default InitialContext; a NamingException there becomes RuntimeException.
		this(initContext());
	}
	
	private static InitialContext initContext() {		
		try {
			return new InitialContext();
		} catch (NamingException e) {
			throw new RuntimeException(e);
		}
	}
	
	private void checkInstalled() {
		if (proxy == null) {
			throw new IllegalStateException("Scheduler service not installed.");
		}
	}
	
	public void scheduleProcedure(Date date, UserCredentials uc, Class procedureClass, Object initialData, String description) throws TaskSchedulerException {
		checkInstalled();
		try {
			proxy.scheduleProcedure(date,uc,procedureClass.getName(),initialData,description);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}
	
	public void scheduleProcedure(String procId, Date date, UserCredentials uc, Class procedureClass, Object initialData, String description) throws TaskSchedulerException {
		try {
			checkInstalled();
			proxy.scheduleProcedure(procId,date,uc,procedureClass.getName(),initialData,description);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}	

	public void unscheduleProcedure(String procId) throws TaskSchedulerException {
		try {
			checkInstalled();
			proxy.unscheduleProcedure(procId);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}
}
