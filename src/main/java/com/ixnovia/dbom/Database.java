package com.ixnovia.dbom;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The tables and columns a live database has, as a Retriever read them. Names compare without
 * regard to case.
 */
public class Database {

    private final Map tables = new HashMap();

    public void addColumn(String table, String column) {
        Set columns = (Set) tables.get(table.toUpperCase());
        if (columns == null) {
            columns = new HashSet();
            tables.put(table.toUpperCase(), columns);
        }
        columns.add(column.toUpperCase());
    }

    public boolean hasTable(String table) {
        return tables.containsKey(table.toUpperCase());
    }

    public boolean hasColumn(String table, String column) {
        Set columns = (Set) tables.get(table.toUpperCase());
        return columns != null && columns.contains(column.toUpperCase());
    }
}
