package com.ixnovia.plaant.desk;

/**
 * A desk query (search, paging, row count) cannot be carried out.
 */
public class QueryException extends Exception {

    public QueryException(String msg) {
        super(msg);
    }
}
