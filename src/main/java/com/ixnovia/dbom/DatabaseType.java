/*
 * Maps the scheme's six column types to SQL types for a fixed set of database kinds, each found by
 * its name or by a JDBC driver class name. The constructor is private, so the four constants are
 * the only instances and can be compared with ==. SchemeReader calls getSQLType for each scheme
 * column, and toString gives the name used in messages.
 */
package com.ixnovia.dbom;

/**
 * A kind of database, with the SQL types the scheme's column types become in it. The scheme
 * knows VARCHAR, BOOLEAN, SMALLINT, INTEGER, BIGINT and BLOB.
 */
public class DatabaseType {

    /**
     * Each sqlTypes array gives the SQL type for the SCHEME_TYPES entry at the same index, so
     * every array must keep six entries in that order.
     */
    public static final DatabaseType ORACLE = new DatabaseType("oracle",
            new String[] { "oracle.jdbc.OracleDriver", "oracle.jdbc.driver.OracleDriver" },
            new String[] { "VARCHAR2", "VARCHAR2(1)", "NUMBER", "NUMBER", "NUMBER", "BLOB" });
    public static final DatabaseType H2 = new DatabaseType("h2",
            new String[] { "org.h2.Driver" },
            new String[] { "VARCHAR", "BOOLEAN", "SMALLINT", "INTEGER", "BIGINT", "BLOB" });
    public static final DatabaseType POSTGRESQL = new DatabaseType("postgresql",
            new String[] { "org.postgresql.Driver" },
            new String[] { "VARCHAR", "BOOL", "SMALLINT", "INTEGER", "BIGINT", "BYTEA" });
    public static final DatabaseType MYSQL = new DatabaseType("mysql",
            new String[] { "com.mysql.jdbc.Driver", "com.mysql.cj.jdbc.Driver" },
            new String[] { "VARCHAR", "VARCHAR(1)", "SMALLINT", "INTEGER", "BIGINT", "BLOB" });

    /**
     * Both look-ups search in this order; a driver listed under two types would resolve to the
     * earlier one.
     */
    private static final DatabaseType[] TYPES = { ORACLE, H2, POSTGRESQL, MYSQL };

    private static final String[] SCHEME_TYPES = { "VARCHAR", "BOOLEAN", "SMALLINT", "INTEGER", "BIGINT", "BLOB" };

    private final String name;
    private final String[] drivers;
    private final String[] sqlTypes;

    private DatabaseType(String name, String[] drivers, String[] sqlTypes) {
        this.name = name;
        this.drivers = drivers;
        this.sqlTypes = sqlTypes;
    }

    /**
     * Matches without regard to case; an unknown or null name throws IllegalArgumentException
     * instead of returning null.
     */
    public static DatabaseType lookUpDatabaseTypeByName(String name) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].name.equalsIgnoreCase(name)) {
                return TYPES[i];
            }
        }
        throw new IllegalArgumentException("Unknown database type " + name);
    }

    /**
     * Driver class names must match exactly, case included.
     */
    public static DatabaseType lookUpDatabaseTypeByJDBC(String driver) {
        for (int i = 0; i < TYPES.length; i++) {
            for (int j = 0; j < TYPES[i].drivers.length; j++) {
                if (TYPES[i].drivers[j].equals(driver)) {
                    return TYPES[i];
                }
            }
        }
        throw new IllegalArgumentException("No database type for the JDBC driver " + driver);
    }

    public Retriever newRetriever() {
        return new Retriever();
    }

    /**
     * The SQL type of a scheme column; size is 0 when the scheme gives none. A size is kept only
     * where the SQL type takes one: VARCHAR always, NUMBER on Oracle.
     */
    public String getSQLType(String schemeType, int size) {
        for (int i = 0; i < SCHEME_TYPES.length; i++) {
            if (SCHEME_TYPES[i].equalsIgnoreCase(schemeType)) {
                String sql = sqlTypes[i];
                // E.g. type "integer" with size 10 gives "NUMBER(10)" where the fourth SQL type is
                // NUMBER, but plain "INTEGER" where it is INTEGER, as the size is dropped; a
                // negative size also counts as none.
                if (size > 0 && (sql.equals("VARCHAR") || sql.equals("VARCHAR2") || sql.equals("NUMBER"))) {
                    return sql + "(" + size + ")";
                }
                return sql;
            }
        }
        // Scheme types match without case, but anything outside the six throws.
        throw new IllegalArgumentException("Unknown column type " + schemeType);
    }

    public String toString() {
        return name;
    }
}
