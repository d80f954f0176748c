/*
 * Carries an arbitrary primary-key object and an unselect flag from its source to a
 * RecordSelectedListener.
 */
package com.ixnovia.plaant.swing;

import java.util.EventObject;

public class RecordSelectedEvent extends EventObject
{

    protected Object primaryKey;
    protected boolean unselect;
    

    /**
     * EventObject rejects a null source; the key is stored as given and may be null.
     */
    public RecordSelectedEvent(Object source, Object primaryKey, boolean unselect)
    {
        super(source);
        this.primaryKey = primaryKey;
        this.unselect = unselect;
    }

    public Object getPrimaryKey()
    {
        return primaryKey;
    }

    public boolean isUnselect()
    {
        return unselect;
    }

}
