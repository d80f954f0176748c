/*
 * Home interface; create() yields a NewsSender, which runs NewsSenderEJB.ejbCreate.
 */
package com.ixnovia.plaant.msg;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * EJB home interface.
 */

public interface NewsSenderHome extends EJBHome
{
	public NewsSender create() throws CreateException, RemoteException;
}
