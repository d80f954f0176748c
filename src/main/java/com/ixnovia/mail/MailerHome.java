/*
 * Home interface through which a client creates the Mailer remote bean.
 */
package com.ixnovia.mail;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface MailerHome extends EJBHome {
    public Mailer create() throws RemoteException, CreateException;
}
