package com.ixnovia.plaant.dbdef;

/**
 * One item of a list: the text shown and the value stored.
 */
public interface ListSourceItem {

    public String getName();

    public String getValue();
}
