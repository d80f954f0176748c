package com.ixnovia.plaant.dbdef;

/**
 * Describes objects for which unique key can be created.
 */
public interface UniqueKeyDescriptor {
    /**
     * Returns the fields the unique key is built from.
     */
    DbField[] getFields();
}
