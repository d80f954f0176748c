package com.ixnovia.plaant.desk.container;

import java.io.Serializable;

/**
 * A fixed set of collection states that compares by id only. The description appears only in
 * toString.
 */
public class PrimaryKeysCollectionState implements Serializable {
    
    /** description of the state
     * 
     */
    private String stateDesc;
    
    /** id of the state
     * 
     */
    private int stateId;
    
    /**
     * Creates a new instance of PrimaryKeysCollectionState.
     *
     * @param desc 
     * @param id 
     */
    public PrimaryKeysCollectionState(String desc, int id) {
        stateDesc = desc;
        stateId = id;
    }

    public int hasCode() {
        return stateId;
    }

    public int hashCode() {
        return stateId;
    }
    
    /**
     * gets the state id
     * @return 
     */
    public int getStateId() {
        return stateId;
    }
    
    /**
     * equals
     * 
     * @param obj 
     * @return true if obj is equal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof PrimaryKeysCollectionState) {
            PrimaryKeysCollectionState fstate = (PrimaryKeysCollectionState)obj;
            // Because equality is by id, a deserialized copy equals the matching constant. Compare
            // with equals rather than ==.
            return getStateId() == fstate.getStateId();
        }
        return false;    
    }
    
    /**
     * toString.
     * 
     * @return a string 
     */
    public String toString() {
        return "PKC state:"+stateDesc;
    }

    public static final PrimaryKeysCollectionState NOT_TOUCHED = new PrimaryKeysCollectionState("not touched", 0);

    public static final PrimaryKeysCollectionState FETCHED = new PrimaryKeysCollectionState("fetched", 1);

    public static final PrimaryKeysCollectionState GUI_FINISHED = new PrimaryKeysCollectionState("gui finished", 2);

}
