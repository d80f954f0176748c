/*
 * EJB home whose create yields the NumSeriesI remote that issues series numbers.
 */
package com.ixnovia.plaant;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface NumSeriesHome extends EJBHome
{
	
	public NumSeriesI create()
		 throws RemoteException, CreateException, InvalidNumSeriesException;
}
