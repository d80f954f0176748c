package com.ixnovia.plaant.businessFunctions;

/**
 * An error of the application's own code (triggers, wizards, entity methods) reported to the
 * caller instead of a system failure.
 */
public class ApplicationErrorException extends Exception
{
    public ApplicationErrorException(String s)
    {
        super(s);
    }

    public ApplicationErrorException(Throwable cause)
    {
        super(cause);
    }
}
