/*
 * Checked exception that keeps the PlaantUniqueKey of the record that was not found; toString puts
 * a colon and that key after the message.
 */
package com.ixnovia.plaant.businessFunctions;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

public class RecordNotFoundException extends Exception
{
    PlaantUniqueKey primaryKey;
    
    public RecordNotFoundException(String message, PlaantUniqueKey key) {
        super(message);
        primaryKey = key;
    }
    
    /**
     * The message already contains the key, so toString shows the key twice.
     */
    public RecordNotFoundException(PlaantUniqueKey key) {
        super("Not found record :" + key);
        primaryKey = key;
    }
    
    public PlaantUniqueKey getPrimaryKey()
    {
        return primaryKey;
    }
    
    public String toString()
    {
        return getMessage() + ":" + primaryKey;
    }
}
