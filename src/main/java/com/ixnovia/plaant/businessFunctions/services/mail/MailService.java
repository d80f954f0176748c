package com.ixnovia.plaant.businessFunctions.services.mail;

import com.ixnovia.mail.MailerException;
import com.ixnovia.plaant.businessFunctions.services.PlaantService;

import java.io.File;

/**
 * Mailer interface for mail service bean. Implementations of this interface create the connection 
 * with underlying message receiver (could be an EJB, JMS queue etc.)
 * 
 * @see com.ixnovia.mail.Mailer
 * @see com.ixnovia.plaant.businessFunctions.services.mail.MailMessage
 * 
 */
public interface MailService extends PlaantService {
	
    /** Send a (plain text) message to specified recipient.
    
        @param recip recipient e-mail address
        
        @param msg the message to send
    */

    public void sendMail(String recip, String msg) throws MailerException;

    /** Send attached file to recipient.
        @param recip recipient e-mail address

        @param msg the message to send

        @param attf name of attached file

    */
    public void sendMail(String recip, String msg, File[] attf) throws MailerException;

    /** Send an (html) message to specified recipients.
        @param recipients an array of recipient e-mail addresses

        @param msg the message to send

        @param homefiles names of files to attach to the message
    */
    public void sendMail(String[] recipients, String msg, String htmlTxt, File[] homefiles)
            throws MailerException;

    /** Send an (html) message to specified recipients.
        @param recipients an array of recipient e-mail addresses

        @param msg the message to send
    */
    public void sendMail(String[] recipients, String msg, String htmlTxt)
            throws MailerException;

}
