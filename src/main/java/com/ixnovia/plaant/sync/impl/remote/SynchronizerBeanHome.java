/*
 * EJB home used to create SynchronizerBean instances.
 */
package com.ixnovia.plaant.sync.impl.remote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SynchronizerBeanHome extends EJBHome {
    /**
     * Gives the client a remote SynchronizerBean reference.
     */
    public SynchronizerBean create() throws RemoteException, CreateException;
}
