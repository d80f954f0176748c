/*
 * Checked exception thrown by create in the business context; toString yields only the message,
 * without the class name.
 */
package com.ixnovia.plaant.businessFunctions;

public class AddException extends Exception
{
    public AddException(String s)
    {
        super(s);
    }

    public AddException(Throwable cause)
    {
        super(cause);
    }

    public String toString()
    {
        return getMessage();
    }

}
