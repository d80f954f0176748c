/*
 * Remote EJB interface through which a paged list reads pages of, searches, adds to, removes from
 * and releases a server-side key list found by an Integer cache key.
 */
package com.ixnovia.plaant.ui.table.impl;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PlaantPagedListBackend extends EJBObject {
	public PlaantUniqueKey[] subList(Integer cacheKey, int fromIndex, int toIndex) throws RemoteException;
	public int indexOf(Integer cacheKey, Object o) throws RemoteException;
	public boolean add(Integer cacheKey, Object o) throws RemoteException;
	public Object removeObject(Integer cacheKey, int index) throws RemoteException;
	public void release(Integer cacheKey) throws RemoteException;
}
