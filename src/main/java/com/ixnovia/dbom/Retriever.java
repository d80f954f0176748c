package com.ixnovia.dbom;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the tables and columns of a database from its JDBC metadata. Each table is known by its
 * name and by its name qualified with its schema.
 */
public class Retriever {

    public Database retrieve(Connection con) throws SQLException {
        Database db = new Database();
        ResultSet rs = con.getMetaData().getColumns(null, null, "%", "%");
        try {
            while (rs.next()) {
                db.addColumn(rs.getString("TABLE_NAME"), rs.getString("COLUMN_NAME"));
                db.addColumn(rs.getString("TABLE_SCHEM") + "." + rs.getString("TABLE_NAME"), rs.getString("COLUMN_NAME"));
            }
        } finally {
            rs.close();
        }
        return db;
    }
}
