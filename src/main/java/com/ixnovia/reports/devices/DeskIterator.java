package com.ixnovia.reports.devices;

import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;

import java.rmi.RemoteException;

/**
 * Pull-style source of record connectors. Callers keep calling next() until it returns null.
 */
public interface DeskIterator {    
	/**
	 * Returns the next record connector, or null when there are no more records.
	 */
    public RecordConnector next() 
    throws RemoteException, RecordNotFoundException;	
    
    

}
