/*
 * EJB home interface whose create call yields a remote DbBrowserI.
 */
package com.ixnovia.plaant;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface DbBrowserHome extends EJBHome {

  public DbBrowserI create() throws RemoteException, CreateException;
}
