/*
 * Builds ConnectionPool instances whose openConnection() asks DriverManager for a new connection
 * with the stored URL, user and password.
 */
package com.ixnovia.repository.impl.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Creates connection pools that open connections through the DriverManager with a URL, user and
 * password.
 */
public class JDBCConnectionPoolFactory {

    private final String url;
    private final String user;
    private final String password;

    public JDBCConnectionPoolFactory(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Nothing is opened here, so a wrong URL or password first fails at the pool's first
     * getConnection().
     */
    public ConnectionPool createPool() throws SQLException {
        return new ConnectionPool() {
            protected Connection openConnection() throws SQLException {
                return DriverManager.getConnection(url, user, password);
            }
        };
    }
}
