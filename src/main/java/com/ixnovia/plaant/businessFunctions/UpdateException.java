/*
 * Checked exception for a failed update that can carry a desk name; toString returns only the
 * message.
 */
package com.ixnovia.plaant.businessFunctions;

public class UpdateException extends Exception
{
    /**
     * No constructor sets this; it stays null until setDeskName is called.
     */
    String deskName;

    public UpdateException(Throwable cause)
    {
        super(cause);
    }

    public UpdateException(String message)
    {
        super(message);
    }
    
    public String getDeskName()
    {
        return deskName;
    }
    public void setDeskName(String deskName)
    {
        this.deskName = deskName;
    }
    
    
    public String toString()
    {
        return getMessage();
    }
    
}
