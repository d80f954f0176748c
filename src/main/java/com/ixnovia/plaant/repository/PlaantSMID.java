/*
 * Pairs an application object with its unique key in an immutable holder. Both fields are final
 * and set once in the constructor, which does not check for null.
 */
package com.ixnovia.plaant.repository;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

public class PlaantSMID
{
    private final ApplicationObject appObj;
    private final PlaantUniqueKey key;
        
    public PlaantSMID(ApplicationObject appObj, PlaantUniqueKey key)
    {
        super();
        this.appObj = appObj;
        this.key = key;
    }
    
    public ApplicationObject getApplicationObject()
    {
        return appObj;
    }
    
    public PlaantUniqueKey getPlaantKey()
    {
        return key;
    }
}
