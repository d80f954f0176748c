package com.ixnovia.repository.impl.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Creates connection pools over a DataSource bound in JNDI under the given name.
 */
public class DataSourceConnectionPoolFactory {

    private final String jndiName;

    public DataSourceConnectionPoolFactory(String jndiName) {
        this.jndiName = jndiName;
    }

    /**
     * Looks the DataSource up; a failed lookup is reported as SQLException.
     */
    public ConnectionPool createPool() throws SQLException {
        final DataSource ds;
        try {
            ds = (DataSource)new InitialContext().lookup(jndiName);
        } catch (NamingException e) {
            SQLException ex = new SQLException("DataSource " + jndiName + " not found: " + e.getMessage());
            ex.initCause(e);
            throw ex;
        }
        return new ConnectionPool() {
            protected Connection openConnection() throws SQLException {
                return ds.getConnection();
            }
        };
    }
}
