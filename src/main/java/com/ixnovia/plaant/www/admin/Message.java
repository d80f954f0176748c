package com.ixnovia.plaant.www.admin;

/**
 * Messages that can be displayed to the caller.
 */
public class Message
{
    /** indicates that this message informs the caller about something */
    public static final short INFO = 1;

    /** indicates that this message should warn the caller */
    public static final short WARNING = 2;

    /** indicates that this message contains information about an error */
    public static final short ERROR = 3;

    /** type of this message */
    private final short type;

    /** string representation of this message */
    private final String msg;

    /**
     * Exception related to this message (may be null).
     */
    private final Exception exception;

    /**
     * Initializes the final instance variables of this class.
     *
     * @param type of this message
     * @param message the message
     * @param e exception related to this message
     */
    private Message(short type, String message, Exception e)
    {
        // The constructor is private, so messages only come from the factory methods, and each one
        // fixes the type to INFO, WARNING or ERROR. All fields are final, so a message never
        // changes after creation.
        this.type = type;
        this.msg = message;
        this.exception = e;
    }

    /**
     * Gets the type of this message.
     *
     * @return one of the type constants defined in class message
     */
    public short getType()
    {
        return this.type;
    }

    /**
     * Gets the string representation of this message.
     *
     * @return string description of this message
     */
    public String getMessage()
    {
        return this.msg;
    }

    /**
     * Gets the exception that is related to this message (if this message was
     * produced due to a produced exception).
     *
     * @return exception that is related to this message, may be null
     */
    public Exception getException()
    {
        return this.exception;
    }

    /**
     * Creates an info message for the supplied string.
     *
     * @param message string representation of the info
     * @return created info message
     */
    static Message createInfo(String message)
    {
        // Info messages never carry an exception.
        return new Message(Message.INFO, message, null);
    }

    /**
     * Creates a warning message for the supplied string and the exception that
     * should be reported as a warning.
     *
     * @param message string representation of the warning
     * @param e that has resulted in this warning
     * @return created warning message
     */
    static Message createWarning(String message, Exception e)
    {
        // The exception may be null; Messages.addWarning always passes null here.
        return new Message(Message.WARNING, message, e);
    }

    /**
     * Creates an error message for the supplied string.
     *
     * @param message string representation of the error
     * @param e that has resulted in this error, may be null
     * @return created error message
     */
    static Message createError(String message, Exception e)
    {
        // The exception may be null; the one-argument Messages.addError passes null.
        return new Message(Message.ERROR, message, e);
    }
}
