/*
 * Mutable mail message bean with getters and setters for recipients, sender, subject and body,
 * plus an attachment list that getAttachements copies out as a typed array.
 */
package com.ixnovia.plaant.businessFunctions.services.mail.impl;

import com.ixnovia.plaant.businessFunctions.services.mail.MailMessage;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder of a mail message: recipients, sender, subject, text and attached files.
 */
public class MailMessageImpl implements MailMessage, Serializable {

	private String[] to;
	private String from;
	private String subject;
	private String message;
	/**
	 * Starts empty, so getAttachements returns a zero-length array rather than null before any
	 * file is added.
	 */
	private List attachments = new ArrayList();

	public void setTo(String[] to) {
		this.to = to;
	}

	public String[] getTo() {
		return to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void addAttachment(File attachment) {
		attachments.add(attachment);
	}

	public void removeAttachment(File attachment) {
		// List.remove deletes only the first equal entry, so a file added twice remains once.
		attachments.remove(attachment);
	}

	public File[] getAttachements() {
		return (File[]) attachments.toArray(new File[attachments.size()]);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
