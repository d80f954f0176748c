/*
 * Sends mail through a Mailer held from construction. execute unpacks a MailMessage and picks the
 * mailer call with or without attachments; each sendMail overload forwards its arguments
 * unchanged. RemoteException is logged and swallowed everywhere, while MailerException reaches
 * callers of sendMail but is only logged inside execute.
 */
package com.ixnovia.plaant.businessFunctions.services.mail.impl;

import com.ixnovia.mail.Mailer;
import com.ixnovia.mail.MailerException;
import com.ixnovia.plaant.businessFunctions.services.ServiceException;
import com.ixnovia.plaant.businessFunctions.services.mail.MailMessage;
import com.ixnovia.plaant.businessFunctions.services.mail.MailService;
import com.ixnovia.util.Log;

import java.io.File;
import java.rmi.RemoteException;

/**
 * Mail service
 */
public class MailServiceImpl implements MailService {

    private Mailer mailer;

    public MailServiceImpl(Mailer mailer) {
        this.mailer = mailer;
    }

    public Object execute(Object obj) throws ServiceException {
        try {
            // An argument that is not a MailMessage throws ClassCastException, which is not caught
            // and propagates.
            MailMessage mess = (MailMessage) obj;
            // An empty attachment array selects the three-argument call, and one or more
            // attachments select the four-argument call; a null array throws NullPointerException,
            // which is not caught.
            if (mess.getAttachements().length == 0) {
                mailer.sendMail(mess.getTo(), mess.getSubject(), mess.getMessage());
            } else {
                mailer.sendMail(mess.getTo(), mess.getSubject(), mess.getMessage(), mess.getAttachements());
            }
        } catch (RemoteException e) {
            Log.err(e);
        } catch (MailerException e) {
            Log.err(e);
        }
        // Returns null whether sending succeeded or failed, so callers cannot tell the outcome
        // from the result.
        return null;
    }

    public void sendMail(String subject, String msg) throws MailerException {
        try {
            mailer.sendMail(subject, msg);
        } catch (RemoteException e) {
            Log.err(e);
        }
    }

    public void sendMail(String subject, String msg, File[] attachments) throws MailerException {
        try {
            mailer.sendMail(subject, msg, attachments);
        } catch (RemoteException e) {
            Log.err(e);
        }
    }

    public void sendMail(String[] recipients, String subject, String msg, File[] attachments) throws MailerException {
        try {
            mailer.sendMail(recipients, subject, msg, attachments);
        } catch (RemoteException e) {
            Log.err(e);
        }
    }

    public void sendMail(String[] recipients, String subject, String msg) throws MailerException {
        try {
            mailer.sendMail(recipients, subject, msg);
        } catch (RemoteException e) {
            Log.err(e);
        }
    }

}
