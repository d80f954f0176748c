/*
 * Remote EJB interface for server-side synchronization: each operation takes a Merger, a
 * correlation ID and the queue URL that carries the records.
 */
package com.ixnovia.plaant.sync.impl.remote;

import com.ixnovia.plaant.sync.Merger;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface SynchronizerBean extends EJBObject {

    /**
     * Name under which clients look up the bean's home in the component environment.
     */
    public static final String JNDI_NAME = "java:comp/env/ejb/SynchronizerBean";

    public void synchronize (Merger merger,  String correlationID, String queueURL) throws RemoteException;

    public void duplicate(Merger merger, String correlationID, String queueURL)throws RemoteException;

}
