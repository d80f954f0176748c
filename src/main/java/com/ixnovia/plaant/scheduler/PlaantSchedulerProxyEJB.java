/*
 * Session bean that takes scheduling requests by class name and forwards them to the
 * PlaantSchedulerImpl bound at the JNDI name "scheduler". Each method attaches
 * RepositoryController before its work and detaches it in finally. The two schedule methods also
 * switch the thread's context class loader to the project's repository loader so the procedure
 * class can be loaded, then restore the saved loader in finally, even when loading or scheduling
 * fails. Checked naming, remote, create and class-not-found failures become EJBException, while
 * TaskSchedulerException passes through unchanged.
 */
package com.ixnovia.plaant.scheduler;

import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.dbdef.DbBrowserPool;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.tasks.TaskSchedulerException;

import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class PlaantSchedulerProxyEJB implements SessionBean {
	
	public PlaantSchedulerProxyEJB() {
		super();
	}
	
	public void ejbCreate() throws CreateException {
	}
	
	/**
	 * Resolves the project id through a new DbBrowserBean instance, then returns the loader held
	 * in that project's pooled DbBrowserData.
	 */
	private ClassLoader getRepositoryClassLoader() throws NamingException, RemoteException, CreateException {
		InitialContext ctx=new InitialContext();
		DbBrowserHome dbHome=(DbBrowserHome)ctx.lookup("DbBrowserBean");
		String projectId=dbHome.create().getProjectId();
		DbBrowserData dbbData=DbBrowserPool.getDbBrowserData(projectId);
		return dbbData.getRepositoryClassLoader();
	}
	
	public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
	}
	
	public void scheduleProcedure(Date date, UserCredentials uc, String procedureClass, Object initialData, String description) throws TaskSchedulerException {
		ClassLoader savedCl=Thread.currentThread().getContextClassLoader();
		RepositoryController.attach();
		try {
			// Set before loadClass so the name resolves against repository classes; it stays set
			// during the scheduling call as well.
			Thread.currentThread().setContextClassLoader(getRepositoryClassLoader());
			Class pcls=Thread.currentThread().getContextClassLoader().loadClass(procedureClass);
			InitialContext ctx=new InitialContext();
			// The bound object must be a PlaantSchedulerImpl; otherwise the ClassCastException
			// escapes unwrapped, since it is not caught.
			PlaantSchedulerImpl sch=(PlaantSchedulerImpl)ctx.lookup("scheduler");
			sch.scheduleProcedure(date,uc,pcls,initialData,description);
		} catch (NamingException e) {
			throw new EJBException(e);
		} catch (RemoteException e) {
			throw new EJBException(e);
		} catch (CreateException e) {
			throw new EJBException(e);
		} catch (ClassNotFoundException e) {
			throw new EJBException(e);
		} finally {
			Thread.currentThread().setContextClassLoader(savedCl);
			RepositoryController.detach();
		}
	}
	
	public void scheduleProcedure(String procId, Date date, UserCredentials uc, String procedureClass, Object initialData, String description) throws TaskSchedulerException {
		ClassLoader savedCl=Thread.currentThread().getContextClassLoader();
		RepositoryController.attach();
		try {
			Thread.currentThread().setContextClassLoader(getRepositoryClassLoader());
			Class pcls=Thread.currentThread().getContextClassLoader().loadClass(procedureClass);
			InitialContext ctx=new InitialContext();
			PlaantSchedulerImpl sch=(PlaantSchedulerImpl)ctx.lookup("scheduler");
			sch.scheduleProcedure(procId,date,uc,pcls,initialData,description);
		} catch (NamingException e) {
			throw new EJBException(e);
		} catch (RemoteException e) {
			throw new EJBException(e);
		} catch (CreateException e) {
			throw new EJBException(e);
		} catch (ClassNotFoundException e) {
			throw new EJBException(e);
		}  finally {
			Thread.currentThread().setContextClassLoader(savedCl);
			RepositoryController.detach();
		}
	}
	
	/**
	 * No class is loaded here, so the context class loader is not switched.
	 */
	public void unscheduleProcedure(String procId) throws TaskSchedulerException {
		RepositoryController.attach();
		try {
			InitialContext ctx=new InitialContext();
			PlaantSchedulerImpl sch=(PlaantSchedulerImpl)ctx.lookup("scheduler");
			sch.unscheduleProcedure(procId);
		} catch (NamingException e) {
			throw new EJBException(e);
		} finally {
			RepositoryController.detach();
		}
	}

	public void ejbRemove() throws EJBException, RemoteException {
	}
	
	public void ejbActivate() throws EJBException, RemoteException {
	}
	
	public void ejbPassivate() throws EJBException, RemoteException {
	}
}
