/*
 * Home interface whose create gives clients a UserTree session bean.
 */
package com.ixnovia.security.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home of the UserTree bean.
 */
public interface UserTreeHome extends EJBHome {
    public UserTree create() throws RemoteException, CreateException;
}
