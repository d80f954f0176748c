/*
 * Turns a collection of PlaantUniqueKey values into record connectors, resolving one key through
 * the desk on each next call and returning null once the keys run out. The iterator is taken at
 * construction, so keys are visited once, in the collection's own order.
 */
package com.ixnovia.reports.devices;

import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

public class CollectionIterator implements DeskIterator {

	final Iterator iter;
	final Desk desk;
	
    public CollectionIterator(Collection keys, Desk desk) {
        this.iter = keys.iterator();
        this.desk = desk;
    }
    
    public RecordConnector next() throws RemoteException, RecordNotFoundException {
        if (!iter.hasNext()) return null;
        // Any element that is not a PlaantUniqueKey fails here with a ClassCastException.
        PlaantUniqueKey pk = (PlaantUniqueKey) iter.next();
        return desk.getRecordConnector(pk);
    }

}
