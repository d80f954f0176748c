package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.dbdef.DbBrowserData;

import java.io.Serializable;

/**
 * Gives the SQL generator for the project's database. The generator and its syntax are chosen
 * from the database product name: Oracle and Sybase get the generator that writes outer joins in
 * the WHERE clause with their own join operators, every other database the ANSI generator.
 */
public class DataSourceManager implements Serializable {

    private static final long serialVersionUID = 1L;

    private SQLGenerator sqlGenerator;

    public DataSourceManager(DbBrowserData dbBrowserData) {
        String product = dbBrowserData.getDatabaseProduct();
        String lower = product == null ? "" : product.toLowerCase();
        if (lower.indexOf("oracle") >= 0) {
            sqlGenerator = new Oracle8SQLGenerator();
            sqlGenerator.setSyntaxClassName(Oracle8SQLSyntax.class.getName());
        } else if (lower.indexOf("sybase") >= 0 || lower.indexOf("adaptive server") >= 0) {
            sqlGenerator = new Oracle8SQLGenerator();
            sqlGenerator.setSyntaxClassName(SybaseSQLSyntax.class.getName());
        } else {
            sqlGenerator = new DefaultSQLGenerator();
            sqlGenerator.setSyntaxClassName(DefaultSQLSyntax.class.getName());
        }
        sqlGenerator.setDbBrowserData(dbBrowserData);
    }

    public SQLGenerator getSQLGenerator() {
        return sqlGenerator;
    }
}
