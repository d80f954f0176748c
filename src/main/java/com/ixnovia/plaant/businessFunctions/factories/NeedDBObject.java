package com.ixnovia.plaant.businessFunctions.factories;

import com.ixnovia.plaant.dbdef.DbObject;

/**
 * An interface used when the Factory need a <code>DbObject</code> to provide a proper service
 * 
 */
public interface NeedDBObject {
   
   /**
    * Implementors that check for it refuse create(Object) until this is set.
    */
   public void setDbObject(DbObject dbObject);
}
