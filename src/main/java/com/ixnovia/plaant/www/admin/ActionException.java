package com.ixnovia.plaant.www.admin;

/**
 * Thrown by an Action whose execution failed; carries the failure that caused it.
 */
public class ActionException extends Exception
{
    /**
     * @param cause naming, remote or create failure met by the action
     */
    public ActionException(Exception cause)
    {
        super(cause.getMessage(), cause);
    }
}
