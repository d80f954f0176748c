/*
 * Exception whose addErrorField and addWarrningField take arguments but keep nothing, so no field
 * information is stored.
 */
package com.ixnovia.plaant.businessFunctions;

public class MultiCauseException extends Exception
{
    // no-op
    public void addErrorField(String errorMessage, String fieldName)
    {
    }

    // no-op
    public void addWarrningField(String warningException, String fieldName)
    {
    }
}
