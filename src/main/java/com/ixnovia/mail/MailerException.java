/*
 * Checked failure of the mailer, carrying a message or wrapping the underlying cause.
 */
package com.ixnovia.mail;

public class MailerException extends Exception {
    public MailerException(String message) {
        super(message);
    }

    public MailerException(Throwable cause) {
        super(cause);
    }
}
