/*
 * Remote EJB view of the history session bean: createRow stores one HistoryRecord, and
 * getKeysForDeskRow lists the history keys for one desk row.
 */
package com.ixnovia.plaant.history;

import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface History extends EJBObject {
	public Object createRow(HistoryRecord historyRecord)
		throws RemoteException, AddException;

	PrimaryKeyCollection getKeysForDeskRow(PlaantUniqueKey puk)
		throws RemoteException, Exception;
}
