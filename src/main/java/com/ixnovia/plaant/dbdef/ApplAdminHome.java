/*
 * EJB home whose create returns an ApplAdmin remote object or throws RemoteException or
 * CreateException.
 */
package com.ixnovia.plaant.dbdef;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ApplAdminHome extends EJBHome {
    public ApplAdmin create() throws RemoteException, CreateException;
}
