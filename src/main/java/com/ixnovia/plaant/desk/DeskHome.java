/*
 * Home interface through which EJB clients create Desk beans, failing remotely or at creation.
 */
package com.ixnovia.plaant.desk;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface DeskHome extends EJBHome {

    public Desk create() throws RemoteException, CreateException;

}
