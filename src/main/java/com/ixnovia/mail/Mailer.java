package com.ixnovia.mail;

import java.io.File;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the mailer session bean. Mail without recipients goes to the calling
 * user's own address.
 */
public interface Mailer extends EJBObject {
    void sendMail(String subject, String message) throws RemoteException, MailerException;

    void sendMail(String subject, String message, File[] attachments) throws RemoteException, MailerException;

    void sendMail(String[] to, String subject, String message) throws RemoteException, MailerException;

    void sendMail(String[] to, String subject, String message, File[] attachments) throws RemoteException, MailerException;
}
