package com.ixnovia.plaant.desk;

import java.io.Serializable;

/**
 * What has to be done with a binary value when its record is stored. Compares by id only, so a
 * deserialized copy equals the matching constant.
 */
public class BinaryDataState implements Serializable {

    private String stateDesc;
    private int stateId;

    private BinaryDataState(String desc, int id) {
        stateDesc = desc;
        stateId = id;
    }

    public boolean equals(Object obj) {
        if (obj instanceof BinaryDataState) {
            return stateId == ((BinaryDataState) obj).stateId;
        }
        return false;
    }

    public int hashCode() {
        return stateId;
    }

    public String toString() {
        return "BinaryData state:" + stateDesc;
    }

    /** Unchanged since it was read. */
    public static final BinaryDataState DEFAULT = new BinaryDataState("default", 0);

    /** New, to be inserted. */
    public static final BinaryDataState INSERTED = new BinaryDataState("inserted", 1);

    /** Changed, to be updated in place. */
    public static final BinaryDataState UPDATED = new BinaryDataState("updated", 2);

    /** To be deleted. */
    public static final BinaryDataState DELETED = new BinaryDataState("deleted", 3);
}
