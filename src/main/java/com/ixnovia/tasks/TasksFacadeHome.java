/*
 * Home interface that clients use to create TasksFacade session bean instances.
 */
package com.ixnovia.tasks;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TasksFacadeHome extends EJBHome {
    public TasksFacade create() throws RemoteException, CreateException;
}
