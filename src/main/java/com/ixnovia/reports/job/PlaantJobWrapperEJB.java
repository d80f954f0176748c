/*
 * Session bean that adds the application's base URL to a job specification and then starts the job
 * through the Job bean. It gets the URL from a DbBrowser bean and stores it under "base" in the
 * context parameters. It then calls the Job bean's start and returns its result unchanged. Naming,
 * remote and create failures are rethrown as EJBException, and the naming context is closed on
 * every path. The lifecycle methods are empty, so the bean keeps no state between calls.
 */
package com.ixnovia.reports.job;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PlaantJobWrapperEJB
    implements SessionBean {
  public void setSessionContext(SessionContext sessionContext) throws EJBException,
      RemoteException {
  }

  public String start(JobSpecification js, boolean useJMS) {
    Log.deb("Plaant Job Wrapper called.");
    InitialContext ctx = null;
    try {

      ctx = new InitialContext();
      DbBrowserHome home = (DbBrowserHome) ctx.lookup("DbBrowserBean");
      DbBrowser browser = home.create();
      String url = browser.getApplicationURL();
      // The parameter goes into js's map before js is handed to the Job bean, so the job sees
      // "base".
      js.getContextParameters().put("base", url);

      Object result = ctx.lookup("java:comp/env/ejb/Job");
      com.ixnovia.reports.job.JobHome applHome = (com.ixnovia.reports.job.JobHome) PortableRemoteObject.narrow(result, com.ixnovia.reports.job.JobHome.class);
      com.ixnovia.reports.job.Job job = applHome.create();
      return job.start(js, useJMS);

    }
    catch (NamingException ex) {
      throw new EJBException(ex);
    }
    catch (RemoteException ex) {
      throw new EJBException(ex);
    }
    catch (javax.ejb.CreateException ex) {
      throw new EJBException(ex);
    } finally {
      // A failure to close is also rethrown, and an exception from finally replaces any result or
      // exception from the try block.
      try {
        if(ctx != null)
          ctx.close();
      } catch (javax.naming.NamingException e) {
        throw new EJBException(e);
      }
    }

  }

  public void ejbCreate()
      throws CreateException {
  }

  public void ejbRemove()
      throws EJBException, RemoteException {
  }

  public void ejbActivate()
      throws EJBException, RemoteException {
  }

  public void ejbPassivate()
      throws EJBException, RemoteException {
  }

}
