/*
 * Serializable pair naming an owner row by its unique key, plus an owner field name. Both are set
 * once by the constructor, and the class offers no setters.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

import java.io.Serializable;

public class DeskOwnerInfo implements Serializable {
    
    private PlaantUniqueKey ownerPK;
    private String ownerField;
    
    public DeskOwnerInfo (PlaantUniqueKey ownerPK, String ownerField) {
        this.ownerPK = ownerPK;
        this.ownerField = ownerField;
    }
    
    public String getOwnerField () {
        return this.ownerField;
    }
    
    public PlaantUniqueKey getOwnerPK () {
        return this.ownerPK;
    }

}
