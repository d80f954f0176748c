/*
 * Checked exception for wizard failures; toString returns only the message, without the class
 * name.
 */
package com.ixnovia.plaant.businessFunctions;

public class WizardException extends Exception
{
    public WizardException(String s)
    {
        super(s);
    }

    public WizardException(Throwable cause)
    {
        super(cause);
    }

    public String toString()
    {
        return getMessage();
    }

}
