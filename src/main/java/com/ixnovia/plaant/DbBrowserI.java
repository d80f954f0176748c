/*
 * Remote EJB interface joining the DbBrowser operations with a loadData call.
 */
package com.ixnovia.plaant;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface DbBrowserI extends EJBObject, DbBrowser
{
    public void loadData() throws RemoteException;
}
