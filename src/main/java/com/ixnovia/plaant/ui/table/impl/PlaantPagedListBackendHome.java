/*
 * EJB home whose create call yields a new paged list backend session.
 */
package com.ixnovia.plaant.ui.table.impl;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PlaantPagedListBackendHome extends EJBHome {
	PlaantPagedListBackend create() throws CreateException, RemoteException;
}
