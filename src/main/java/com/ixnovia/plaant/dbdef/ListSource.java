package com.ixnovia.plaant.dbdef;

/**
 * Source of the items of named lists.
 */
public interface ListSource {

    /**
     * Returns the items of the list with the given id.
     */
    public ListSourceItem[] getList(String listId);
}
