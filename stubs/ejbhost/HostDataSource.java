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
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.logging.Logger;

import javax.sql.DataSource;
import javax.sql.rowset.serial.SerialClob;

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
                        return lobWritable(call(real, m, args), m.getReturnType());
                    }
                });
    }

    private static Object call(Object target, Method m, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    /**
     * Wraps the statements and result sets of a bean's connection so that a CLOB read from a
     * result set can be changed in place (truncate, setString) before it is written back, as
     * Oracle's LOB locators can and H2's cannot (the desks' update does so).
     */
    static Object lobWritable(final Object target, final Class type) {
        if (target == null || !(type == Statement.class || type == PreparedStatement.class
                || type == CallableStatement.class || type == ResultSet.class)) {
            return target;
        }
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                Object result = call(target, m, args);
                if (type == ResultSet.class && result instanceof Clob) {
                    return writableClob((Clob) result);
                }
                return lobWritable(result, m.getReturnType());
            }
        });
    }

    /** A CLOB's text, which truncate and setString change in place; it is read as a SerialClob. */
    static Clob writableClob(Clob clob) throws SQLException {
        final StringBuffer text = new StringBuffer(clob.getSubString(1, (int) clob.length()));
        return (Clob) Proxy.newProxyInstance(Clob.class.getClassLoader(), new Class[] {Clob.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                if (m.getName().equals("truncate")) {
                    text.setLength((int) ((Long) args[0]).longValue());
                    return null;
                }
                if (m.getName().equals("setString") && args.length == 2) {
                    int pos = (int) ((Long) args[0]).longValue() - 1;
                    String s = (String) args[1];
                    text.replace(pos, Math.min(text.length(), pos + s.length()), s);
                    return Integer.valueOf(s.length());
                }
                return call(new SerialClob(text.toString().toCharArray()), m, args);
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
