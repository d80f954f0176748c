/*
 * Sends mail for remote callers through JavaMail. setSessionContext reads the SMTP host and sender
 * address once per bean instance, and each send builds a fresh session from that host. The three
 * shorter sendMail forms fill in the caller's address or an empty attachment list, then delegate
 * to the four-argument form, which builds a multipart message and sends it. Send failures are
 * logged and reach the caller as MailerException, while setup failures surface as EJBException.
 */
package com.ixnovia.mail;

import com.ixnovia.security.ejb.UserTree;
import com.ixnovia.security.ejb.UserTreeHome;
import com.ixnovia.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Session bean behind Mailer. It sends through the SMTP host of the env entry SmtpHost, from the
 * address of the env entry MailFrom. Mail without recipients goes to the caller's address, as the
 * UserTree bean knows it.
 */
public class MailerBean implements SessionBean {
    /**
     * These are JNDI environment names, so the deployment must bind both strings and the UserTree
     * reference.
     */
    public static final String SMTP_HOST_ENV = "java:comp/env/SmtpHost";
    public static final String MAIL_FROM_ENV = "java:comp/env/MailFrom";
    public static final String USER_TREE_REF = "java:comp/env/ejb/UserTree";

    /**
     * Kept so getCallerEmail can ask the container who the current caller is.
     */
    private SessionContext ctx;
    private String smtpHost;
    private String from;

    public MailerBean() {
        super();
    }

    /**
     * The container calls this before ejbCreate, so the host and sender are set before any send. A
     * missing entry fails the instance with an unchecked EJBException.
     */
    public void setSessionContext(SessionContext sc) {
        this.ctx = sc;
        try {
            InitialContext initCtx = new InitialContext();
            this.smtpHost = (String) initCtx.lookup(SMTP_HOST_ENV);
            this.from = (String) initCtx.lookup(MAIL_FROM_ENV);
        } catch (NamingException ex) {
            Log.err(ex);
            throw new EJBException(ex);
        }
    }

    public void ejbCreate() throws CreateException {
    }

    /**
     * The caller's address is resolved first, so a missing address fails before any message is
     * built.
     */
    public void sendMail(String subject, String message) throws MailerException {
        sendMail(new String[] {getCallerEmail()}, subject, message, new File[0]);
    }

    public void sendMail(String subject, String message, File[] attachments) throws MailerException {
        sendMail(new String[] {getCallerEmail()}, subject, message, attachments);
    }

    public void sendMail(String[] to, String subject, String message) throws MailerException {
        sendMail(to, subject, message, new File[0]);
    }

    /**
     * The message text is the first part of a multipart mail, each file one more part.
     */
    public void sendMail(String[] to, String subject, String message, File[] attachments) throws MailerException {
        try {
            // Session.getInstance makes a new session for each call, built only from the
            // configured host.
            Properties props = new Properties();
            props.put("mail.smtp.host", smtpHost);
            Session session = Session.getInstance(props, null);
            MimeMessage msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(from));
            InternetAddress[] address = new InternetAddress[to.length];
            for (int i = 0; i < address.length; i++) {
                // Each address is parsed on its own, so one malformed entry throws and nothing is
                // sent.
                address[i] = new InternetAddress(to[i]);
            }
            msg.setRecipients(Message.RecipientType.TO, address);
            msg.setSubject(subject);
            msg.setSentDate(new Date());
            Multipart mp = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(message);
            mp.addBodyPart(text);
            // Attachments follow the text in array order, and attachFile names each part after its
            // file.
            for (int i = 0; i < attachments.length; i++) {
                MimeBodyPart part = new MimeBodyPart();
                part.attachFile(attachments[i]);
                mp.addBodyPart(part);
            }
            msg.setContent(mp);
            Transport.send(msg);
        } catch (MessagingException e) {
            Log.err(e);
            throw new MailerException(e);
        } catch (IOException e) {
            Log.err(e);
            throw new MailerException(e);
        }
    }

    /**
     * Finds the UserTree home through the bean's ejb reference and narrows it as a remote home
     * lookup requires. It then creates a UserTree bean and asks it for the e-mail of the caller
     * principal's name.
     */
    private String getCallerEmail() throws MailerException {
        try {
            Object result = new InitialContext().lookup(USER_TREE_REF);
            UserTreeHome utHome = (UserTreeHome) PortableRemoteObject.narrow(result, UserTreeHome.class);
            UserTree uTree = utHome.create();
            String email = uTree.getPrincipalsEmail(ctx.getCallerPrincipal().getName());
            if (email == null) {
                throw new MailerException("No e-mail address for " + ctx.getCallerPrincipal().getName());
            }
            return email;
        } catch (MailerException e) {
            throw e;
        } catch (Exception e) {
            Log.err(e);
            throw new MailerException(e);
        }
    }

    public void ejbRemove() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }
}
