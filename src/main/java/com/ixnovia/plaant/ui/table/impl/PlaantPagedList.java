package com.ixnovia.plaant.ui.table.impl;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.util.Log;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * List-like object thar retrieves primary keys in pages.
 * Thought for cases when simple List<PK> is too heavy to handle. 
 * Basically just another cache level to behave like it is always on server 
 * side.
 *
 */
public class PlaantPagedList implements Serializable {
	/**
	 * Item count for paged mode only. It is read only while primaryKeys is null.
	 */
	private int size;
	/**
	 * Each slot holds one lazily fetched page of PAGE_SIZE keys. A null slot means not fetched yet
	 * or cleared, so the next read goes to the backend.
	 */
	private transient PlaantUniqueKey[][] pages; 
	private List primaryKeys;
	
	private transient PlaantPagedListBackend backend;
	private Integer primaryKeysCacheKey;
	private transient boolean onServer = false;
	

	public static final int PAGE_SIZE = 10000;
	public static final String PAGEDLIST_JNDI_NAME = "PlaantPagedListBackend";
	/**
	 * Constructor with list of primary keys that will be backing list.
	 * If we construct list with some actual list of primary keys we assume
	 * we are on client side. 
	 * @param primaryKeys
	 */
	public PlaantPagedList(List primaryKeys) {
		// A null argument gives an empty list in list mode.
		if (primaryKeys == null) {
			this.primaryKeys = new ArrayList();
		} else {
			this.primaryKeys = primaryKeys;
		}
	}
	
	public int size() {
		if (primaryKeys != null) {
			return primaryKeys.size();
		} else {
			return size;
		}
	}
	
	public boolean add(Object o) {
		// if list is already build simple add to primaryKeys and be done with 
		if (primaryKeys != null) {
			return primaryKeys.add(o);
		}
			
		checkBackend();
		if (backend != null) {
			boolean retval = false;
			try {
				retval = backend.add(primaryKeysCacheKey, o);
			} catch (RemoteException e) {
				Log.err(e);
				throw new RuntimeException(e);
			}
			// keeping this to allow lazy retrieval
			if (getPageIndex(size) >= pages.length) {
				// getting bigger than initial array - resize it
				PlaantUniqueKey[][] newPages = new PlaantUniqueKey[pages.length+1][];
				System.arraycopy(pages, 0, newPages, 0, pages.length);
				pages = newPages;
			}
			int clind = getPageIndex(size);
			// erasing cached page where new item was added to allow refresh 
			pages[clind] = null;
			size++;
			return retval;
		} else {
			// local case, building up no-secondary-cache primary key list
			primaryKeys = new ArrayList(1); 
			return primaryKeys.add(o);
		}
	}
	
	public Object get(int index) {
		if (primaryKeys != null) {
			// if list is already build simple get from primaryKeys and be done with 
			return primaryKeys.get(index);
		}		
		// else go lazy
			
		checkBackend();
		if (backend != null) {
			// For example, index 23456 reads page 2, offset 3456.
			return getPage(getPageIndex(index))[getPageOffset(index)];
		} else {
			return null;
		}
	}
	
	public Object remove(int index) {
		if (primaryKeys != null) {
			// if list is already build simple get from primaryKeys and be done with 
			if (index > -1 && index < primaryKeys.size()) {
				return primaryKeys.remove(index);
			}
			return null;
		}		
			
		checkBackend();
		if (backend != null) {
			Object retval = null;
			try {
				retval = backend.removeObject(primaryKeysCacheKey, index);
			} catch (RemoteException e) {
				Log.err(e);
				throw new RuntimeException(e);
			}
			// erasing cache pages
			for (int i = getPageIndex(index); i < pages.length; i++) {
				pages[i] = null;
			}
			size--;
			return retval;
		} else {
			return null; // some error, we possibly never come here
		}
		
	}
	
	public int indexOf(Object o) {
		if (primaryKeys != null) {
			// if list is already build simple get from primaryKeys and be done with 
			return primaryKeys.indexOf(o);
		}		
		// else go lazy

		checkBackend();
		if (backend != null) {
			try {
				return backend.indexOf(primaryKeysCacheKey, o);
			} catch (RemoteException e) {
				// A remote failure is logged and rethrown, so it is not mistaken for not found.
				Log.err(e);
				throw new RuntimeException(e);
			}
		}
		
		return -1;
	}
	
	/**
	 * All-in-one get primary keys method.
	 * If lazy list is empty - return empty list.
	 * If some pages were accessed at background - build up whole list by accessing rest pages.
	 * If no single page was accessed build up list via special recordset-like subList method.
	 * 
	 * Calling this method cause to erase all cached pages in backend to avoid memory leaks. If you need release cache right away 
	 * without getting pks, call release() method
	 * @return list of primary keys that may be safely sent to client side,
	 * or plain original list if this version does not create new objects when sent to client side.
	 */
	public List getPrimaryKeys() {
		if (primaryKeys != null) {
			return primaryKeys;
		} else {
			if (size == 0) {
				return new ArrayList();
			} else {
				return buildPKList();
			}
		}
	}
	
	/**
	 * Releases page cache and removes cache locator from secondary cache.
	 * Does nothing when this backend is the server one.
	 */
	public void release() {
		// A transient flag reads false after deserialization, so only the instance that created it
		// skips the release.
		if (onServer){
			return;
		}
		checkBackend();
		if (backend != null) {
			try {
				backend.release(primaryKeysCacheKey);
				backend.remove();
				// Clearing backend lets checkBackend connect again on a later call.
				backend = null;
			} catch (Exception e) {
				Log.err(e);
			}
		}
	}
	
	/**
	 * Releases the remote cache if the list is collected without an explicit release().
	 */
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
	
	private void checkBackend() {
		if (backend == null) {
			if (primaryKeysCacheKey != null) {
				//look up secondary cache and connect to remote backend
				try {
					InitialContext ctx = new InitialContext();
					PlaantPagedListBackendHome home = (PlaantPagedListBackendHome) PortableRemoteObject.narrow(ctx.lookup(PAGEDLIST_JNDI_NAME), PlaantPagedListBackendHome.class);
					backend = home.create();
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			}
		}
		if (pages == null) {
			// One slot per page plus one spare. For example, size 25000 gives 3 slots.
			pages = new PlaantUniqueKey[size/PAGE_SIZE + 1][];
		}
	}
	
	private List buildPKList() {
		checkBackend();
		List retval = new ArrayList();
		for (int i = 0; i < pages.length; i++) {
			retval.addAll(Arrays.asList(getPage(i)));
		}
		// The keys are stored locally before release, so the list outlives the remote cache and
		// later calls stay in list mode.
		primaryKeys = retval;
		release();
		return retval;
	}
	
	private static int getPageIndex(int itemIndex) {
		return itemIndex/PAGE_SIZE;
	}
	
	private static int getPageOffset(int itemIndex) {
		return itemIndex % PAGE_SIZE;
	}
	
	private PlaantUniqueKey[] getPage(int pageIndex) {
		if (pages[pageIndex] == null) {
			try {
				// The page's bounds are [pageIndex*PAGE_SIZE, (pageIndex+1)*PAGE_SIZE). For
				// example, page 1 asks for 10000 to 20000.
				pages[pageIndex] = backend.subList(primaryKeysCacheKey, pageIndex*PAGE_SIZE, (pageIndex+1)*PAGE_SIZE);
			} catch (RemoteException e) {
				Log.err(e);
				throw new RuntimeException(e);
			}
		}
		return pages[pageIndex];
	}
	
	/**
     * Reverses the order of the keys in the list. Throws the UOE on retrieved list.
     */
	public void reverseOrder() {
		// Only list mode can be reversed.
		if (primaryKeys == null) {
			throw new UnsupportedOperationException("Reversing order not supported for paged list.");
		} else {
			Collections.reverse(primaryKeys);
		}
	}
	
}
