package com.ixnovia.plaant;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * EJB adapter interface for "numeric series" facility.
 * It generates numbers in series.
 */

public interface NumSeriesI extends EJBObject
{
		/**
		 * The number comes back as a String. Series errors raise InvalidNumSeriesException; remote
		 * failures raise RemoteException.
		 */
		public String getNewNumber( String seriesName) throws InvalidNumSeriesException, RemoteException;
}
