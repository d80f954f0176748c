/*
 * Stateless session bean that runs the paged-list backend calls against lists held in the
 * PlaantPagedListCache singleton, fetching the list by cache key on each call. Its lifecycle
 * callbacks are empty and it keeps no fields of its own.
 */
package com.ixnovia.plaant.ui.table.impl;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.util.Log;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class PlaantPagedListBackendEJB implements SessionBean, Serializable {

	public void setSessionContext(SessionContext ctx) throws EJBException,
			RemoteException {
	}

	public void ejbCreate() throws CreateException, RemoteException {
	}

	public void ejbRemove() throws EJBException, RemoteException {
	}

	public void ejbActivate() throws EJBException, RemoteException {
	}

	public void ejbPassivate() throws EJBException, RemoteException {
	}

	public PlaantUniqueKey[] subList(Integer cacheKey, int from, int to) {
		List l = primaryKeys(cacheKey);
		// The end index is clamped to the list size, so the last page is shorter; with 25,000 keys
		// and page 2 (from 20000 to 30000), maxind is 25000.
		int maxind = to < l.size() ? to : l.size();
		Log.deb("!!!!!!SUBLIST from:"+from+" to:"+to+" maxind:"+maxind);
		// The target array is always PAGE_SIZE long, so a short page comes back padded with
		// trailing nulls: 5,000 keys, then nulls.
		return (PlaantUniqueKey[]) l.subList(from, maxind).toArray(new PlaantUniqueKey[PlaantPagedList.PAGE_SIZE]);
	}

	public int indexOf(Integer cacheKey, Object o) {
		return primaryKeys(cacheKey).indexOf(o);
	}

	public boolean add(Integer cacheKey, Object o) {
		return primaryKeys(cacheKey).add(o);
	}

	public Object removeObject(Integer cacheKey, int index) {
		// An index outside the list returns null instead of throwing.
		if (index >= 0 && index < primaryKeys(cacheKey).size()) {
			return primaryKeys(cacheKey).remove(index);
		} else {
			return null;
		}
	}

	public void release(Integer cacheKey) {
		PlaantPagedListCache.get().releaseList(cacheKey);
	}

	/**
	 * Just auxiliary.
	 * 
	 * @param cacheKey
	 * @return cached primary key list.
	 */
	private List primaryKeys(Integer cacheKey) {
		return PlaantPagedListCache.get().getList(cacheKey);
	}
}
