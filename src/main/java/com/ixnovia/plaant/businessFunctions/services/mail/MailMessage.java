package com.ixnovia.plaant.businessFunctions.services.mail;

import java.io.File;

/**
 * Abstracts the mail message
 */
public interface MailMessage {
	
	/** Mail could be sent to single or more users */
	void setTo(String[] to);
	
	/** Mail could be sent to single or more users */
	String[] getTo();
	
	/** Set the from address. Some mailers can automatically use currently authenticated user */
	void setFrom(String from);
	
	/** Get from address. */
	String getFrom();

	/** Get the mail subject */
	String getSubject();
	
	/** Set mail subject */
	void setSubject(String subject);
	
	/** Add attachment */
	void addAttachment(File attachment);
	
	/** Remove attachment */
	void removeAttachment(File attachment);
	
	/** Get a list of attachments */
	File[] getAttachements();
	
	/** Get the mail message */
	String getMessage();
	
	/** Set the mail message */
	void setMessage(String message);
	
}
