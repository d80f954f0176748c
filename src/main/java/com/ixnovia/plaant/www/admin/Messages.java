package com.ixnovia.plaant.www.admin;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents messages to show to the caller.
 */
public class Messages
{
    /** List of messages that should be displayed to the caller */
    private final List msgs = new ArrayList();

    /**
     * Adds an information to the list of messages.
     *
     * @param msg string representation of the information
     */
    public void addInfo(String msg)
    {
        // Messages keep the order in which they were added, so the page shows them in the order
        // the action wrote them.
        this.msgs.add(Message.createInfo(msg));
    }

    /**
     * Adds a warning to the list of messages.
     *
     * @param msg string representation of the warning
     */
    public void addWarning(String msg)
    {
        this.msgs.add(Message.createWarning(msg, null));
    }

    /**
     * Adds an error to the list of messages.
     *
     * @param msg string representation of the error
     */
    public void addError(String msg)
    {
        this.msgs.add(Message.createError(msg, null));
    }

    /**
     * Adds an error to the list of messages.
     *
     * @param msg string representation of the error
     * @param e exception that was produced because of this error
     */
    public void addError(String msg, Exception e)
    {
        this.msgs.add(Message.createError(msg, e));
    }

    /**
     * Gets the List of all messages.
     *
     * @return List of messages.
     */
    public List getMessages()
    {
        // Returns the internal list itself, not a copy, so changes made by the caller affect this
        // object.
        return this.msgs;
    }
}
