/*
 * Remote interface; sendNews is carried out by NewsSenderEJB, which publishes the message tagged
 * with type.
 */
package com.ixnovia.plaant.msg;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * EJB remote interface.
 */

public interface NewsSender extends EJBObject
{
	public void sendNews(String type, Serializable message) throws RemoteException;
}
