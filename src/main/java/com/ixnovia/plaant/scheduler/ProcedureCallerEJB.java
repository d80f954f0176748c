/*
 * Session bean that runs one scheduled procedure per call. call first has init build a new
 * ExternalContextServer and procedure instance under the project's repository class loader. It
 * then invokes the procedure with that loader set, commits on success or rolls back on failure,
 * and in finally closes the context and restores the thread's previous loader. Failures surface as
 * EJBException.
 */
package com.ixnovia.plaant.scheduler;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.businessFunctions.impl.ExternalContextServer;
import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.dbdef.DbBrowserPool;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

public class ProcedureCallerEJB implements SessionBean {
	/**
	 * Set by init and nulled in call's finally.
	 */
	private transient ExternalContextServer plaantCtx;
	private transient Procedure proc;
	private transient ClassLoader cl;
	private SessionContext sessionContext;
	
	public ProcedureCallerEJB() {
		super();
	}
	
	public void ejbCreate() throws CreateException {
	}

	private void init(ProcedureCallDescriptor descr) {
		ClassLoader savedCl=Thread.currentThread().getContextClassLoader();
		try {
			initRepositoryClassLoader();
			Thread.currentThread().setContextClassLoader(cl);
			plaantCtx=new ExternalContextServer();
			// Needs a public no-arg constructor; otherwise newInstance fails and the error is
			// wrapped below.
			proc=(Procedure)descr.getProcedureClass().newInstance();
			plaantCtx.setData(descr.getInitialData());
			plaantCtx.setUserCredentials(descr.getUserCredentials());
		} catch (Exception e) {
			// Closes a context that was already opened, so a failed init does not leave it open.
			if (plaantCtx!=null) {
				plaantCtx.close();
				plaantCtx=null;
			}
			Log.err(e);
			throw new EJBException(e);
		} finally {
			Thread.currentThread().setContextClassLoader(savedCl);
		}
	}
	
	private void initRepositoryClassLoader() throws NamingException, RemoteException {
		DbBrowser dbb=PlaantUtilities.getDbBrowser((Properties)null);
		String projectId=dbb.getProjectId();
		DbBrowserData dbbData=DbBrowserPool.getDbBrowserData(projectId);
		cl=dbbData.getRepositoryClassLoader(); 
	}
	
	public Object call(ProcedureCallDescriptor descr) {
		// Needs sessionContext, which the container supplies through setSessionContext.
		Log.deb("PROCEDURE CALLER PRINCIPAL:"+sessionContext.getCallerPrincipal().getName());
		init(descr);
		ClassLoader savedCl=Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(cl);
			Object res=proc.call(plaantCtx);
			plaantCtx.commit();
			return res;
		} catch (Exception e) {
			// If the rollback also fails, both exceptions are logged, but the procedure's
			// exception is the one rethrown.
			try {
				plaantCtx.rollback();
			} catch (Exception e1) {
				Log.err(e1);
				Log.err(e);
				throw new EJBException(e);
			}
			Log.err(e);
			throw new EJBException(e);
		} finally {
			Thread.currentThread().setContextClassLoader(savedCl);
			plaantCtx.close();
			plaantCtx=null;
		}
	}
	
	public void ejbRemove() throws EJBException, RemoteException {
	}
	
	public void ejbActivate() throws EJBException, RemoteException {
	}
	
	public void ejbPassivate() throws EJBException, RemoteException {
	}
	
	public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
		this.sessionContext=sessionContext;
	}
}
