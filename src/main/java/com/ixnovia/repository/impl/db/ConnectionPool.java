package com.ixnovia.repository.impl.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hands out database connections and closes all of them when the pool is closed. Subclasses
 * open the connections.
 */
public abstract class ConnectionPool {

    private final List connections = new ArrayList();
    private boolean closed;

    /**
     * Opens a new connection to the database.
     */
    protected abstract Connection openConnection() throws SQLException;

    /**
     * Returns a connection of the pool; a connection closed meanwhile is dropped and replaced.
     */
    public synchronized Connection getConnection() throws SQLException {
        if (closed) {
            throw new SQLException("Connection pool closed");
        }
        for (Iterator it = connections.iterator(); it.hasNext();) {
            Connection c = (Connection)it.next();
            if (!c.isClosed()) {
                return c;
            }
            it.remove();
        }
        Connection c = openConnection();
        connections.add(c);
        return c;
    }

    /**
     * Closes every connection handed out. The first failure is rethrown after all were tried.
     */
    public synchronized void close() throws SQLException {
        closed = true;
        SQLException failure = null;
        for (Iterator it = connections.iterator(); it.hasNext();) {
            Connection c = (Connection)it.next();
            try {
                if (!c.isClosed()) {
                    c.close();
                }
            } catch (SQLException e) {
                if (failure == null) {
                    failure = e;
                }
            }
        }
        connections.clear();
        if (failure != null) {
            throw failure;
        }
    }
}
