/*
 * An immutable serializable pair of a column name and a sort order string, set once in the
 * constructor and read through package-private getters.
 */
package com.ixnovia.plaant.desk;

import java.io.Serializable;

class SortQueryModel implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String column;
    private final String order;

    SortQueryModel(String column, String order) {
        this.column = column;
        this.order = order;
    }

    String getColumn() {
        return column;
    }

    String getOrder() {
        return order;
    }

}
