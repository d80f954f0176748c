/*
 * Part of the stand-in for the EJB 2.x application server (see Host): the DataSource bound for
 * the beans. Inside a bean call it hands out the connection of the outside call's transaction
 * (closing it does nothing; the host commits or rolls back when the outside call ends). Outside
 * the beans it hands out plain connections in auto-commit mode.
 */
package ejbhost;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class HostDataSource implements DataSource {

    private final Host host;
    private final String url;
    private final String user;
    private final String password;
    private boolean initialized;
    private PrintWriter logWriter;
    private int loginTimeout;

    HostDataSource(Host host, String url, String user, String password) {
        this.host = host;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    private synchronized Connection open() throws SQLException {
        Connection con = Host.connect(url, user, password);
        if (!initialized) {
            initialized = true;
            con.setAutoCommit(false);
            try {
                host.initDatabase(con);
            } catch (Exception e) {
                con.rollback();
                initialized = false;
                throw new SQLException("Cannot create the database: " + e);
            }
            con.setAutoCommit(true);
        }
        return con;
    }

    public Connection getConnection() throws SQLException {
        BeanContainer.Call call = BeanContainer.currentCall();
        if (call == null) {
            return open();
        }
        BeanContainer.Transaction tx = call.tx;
        if (tx.connection == null) {
            tx.connection = open();
            tx.connection.setAutoCommit(false);
        }
        final Connection real = tx.connection;
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] {Connection.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("close")) {
                            return null;
                        }
                        if (m.getName().equals("isClosed")) {
                            return Boolean.valueOf(real.isClosed());
                        }
                        try {
                            return m.invoke(real, args);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                });
    }

    public Connection getConnection(String username, String pwd) throws SQLException {
        return getConnection();
    }

    /** Ends an outside call's transaction. */
    void end(BeanContainer.Transaction tx, boolean rollback) {
        Connection con = tx.connection;
        tx.connection = null;
        if (con == null) {
            return;
        }
        try {
            if (rollback) {
                con.rollback();
            } else {
                con.commit();
            }
        } catch (SQLException e) {
            throw new javax.ejb.EJBException("Cannot end the transaction", e);
        } finally {
            try {
                con.close();
            } catch (SQLException e) {
                // the connection is gone already
            }
        }
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) {
        logWriter = out;
    }

    public void setLoginTimeout(int seconds) {
        loginTimeout = seconds;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("no parent logger");
    }

    public Object unwrap(Class iface) throws SQLException {
        if (iface.isInstance(this)) {
            return this;
        }
        throw new SQLException("Not a wrapper of " + iface);
    }

    public boolean isWrapperFor(Class iface) {
        return iface.isInstance(this);
    }
}
