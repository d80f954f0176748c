/*
 * Builds, once at construction, a ListSource of the transitions a state machine's activity guard
 * allows, each labelled with a localized string. Labels come from a DbBrowser bean looked up
 * through JNDI, and each item's value is its position, which getTransitionId maps back to the
 * transition id. Naming, remote and create failures are rethrown unchecked.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.ListSourceItem;
import com.ixnovia.plaant.dbdef.ListValue;
import com.ixnovia.statemachine.StateMachine;
import com.ixnovia.statemachine.TransitionActivity;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class TransitionList implements ListSource,Serializable {
	/**
	 * Sized to all transitions but filled only for allowed ones, packed from index 0; slots from
	 * tids.size() onward stay null.
	 */
	final ListValue[] lsi;
	final List tids=new ArrayList();
	public TransitionList(StateMachine ssubj){
		DbBrowser db = null;
		try {
		InitialContext ctx = new InitialContext();
		Object ref = ctx.lookup("DbBrowserBean");
		DbBrowserHome home = (DbBrowserHome)  PortableRemoteObject.narrow(ref, DbBrowserHome.class);

		db = home.create();
		final Set ts = ssubj.getTransitions();
		lsi = new ListValue[ts.size()];
		Iterator iter = ts.iterator();
		// i advances only for allowed transitions, so values run 0, 1, 2 without gaps. Example: A,
		// B, C with B refused gives lsi [A:"0", C:"1", null] and tids [A's id, C's id]; order
		// follows the Set's iteration order.
		for(int i = 0;iter.hasNext();){
			TransitionActivity t = (TransitionActivity)iter.next();
			if(ssubj.getActivityGuard().allowed(t)){
				String tid = t.getId();
				String tkey = ssubj.getMachineConfiguration().getStatesBundlePrefix()+tid;
				String localized = db.getLocalizedString(null,tkey);
				// A missing translation is shown as the key wrapped in "!" so it stays visible
				// instead of blank.
				if(localized==null){
					localized="!"+tkey+"!";
				}
				ListValue lv = new ListValue(localized,i+"");
				tids.add(tid);
				lsi[i]=lv;
				i++;
			}
		}
		}
		catch (NamingException ex) {
		throw new RuntimeException(ex);
		}
		catch (RemoteException ex) {
		throw new RuntimeException(ex);
		}
		catch (CreateException ex) {
		throw new RuntimeException(ex);
		}
		

	}
	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.dbdef.ListSource#getList(java.lang.String)
	 */
	public ListSourceItem[] getList(final String listId) {
		// Every listId gets the same items, without the unfilled trailing slots.
		ListValue[] items = new ListValue[tids.size()];
		System.arraycopy(lsi, 0, items, 0, items.length);
		return items;
	}
	public String getTransitionId(int pos){
		return (String)tids.get(pos);
	}
	public int getSize(){
		return tids.size();
	}
}
