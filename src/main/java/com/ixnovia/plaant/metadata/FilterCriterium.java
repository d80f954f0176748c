package com.ixnovia.plaant.metadata;

import java.io.Serializable;

/**
 * A filter criterium offered in a filter dialog: its id (one of Filter.CRIT_NAMES_ID) and the
 * localized name shown.
 */
public class FilterCriterium implements Serializable {

    private String id;
    private String name;

    public FilterCriterium(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String toString() {
        return name;
    }
}
