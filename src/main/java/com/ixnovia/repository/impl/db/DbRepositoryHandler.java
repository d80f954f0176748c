/*
 * Keeps a repository in one database table, opening its connections through a pool built from the
 * configuration: a JNDI DataSource when a name is given, otherwise a JDBC URL with user and
 * password. The handler caches one node object per path. Its DbFolder and DbDocument nodes hand
 * every listing, creation, deletion, rename, read and write to the handler's synchronized SQL
 * methods, passing their own path. Delete and rename first gather the whole subtree breadth-first
 * through children(), then change it row by row and drop each touched path from the cache, so
 * later lookups build fresh nodes. Document content is always read and written whole, as a byte
 * array.
 */
package com.ixnovia.repository.impl.db;

import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.active.ServiceConfiguration;
import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.RepositoryConfiguration;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryDocumentConfiguration;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.impl.AbstractDocument;
import com.ixnovia.repository.impl.AbstractFolder;
import com.ixnovia.repository.impl.AbstractRepositoryHandler;
import com.ixnovia.repository.impl.DefaultRepositoryAdministrator;
import com.ixnovia.repository.impl.LazyConfiguration;
import com.ixnovia.statemachine.StateMachineException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Repository kept in a database table with one row per document or folder: its path, the path of
 * its parent, whether it is a folder, its content and its modification time. The root folder has
 * no row. The table is created when missing.
 */
public class DbRepositoryHandler extends AbstractRepositoryHandler {

    /**
     * Returns its first still-open connection on each request, so all statements of this handler
     * run over one shared connection, which is closed only by close().
     */
    private final ConnectionPool pool;
    private final String table;
    /**
     * Cache of nodes by path; it is read and changed only inside methods synchronized on this
     * handler.
     */
    private final Map nodes = new HashMap();
    /**
     * Set by the first getRootFolder() call; it is the same object as the cached node for "/".
     */
    private DbFolder root;

    public DbRepositoryHandler(RepositoryConfiguration config) throws SQLException {
        super(config, new DefaultRepositoryAdministrator(false));
        // Only this class's Configuration works here: any other RepositoryConfiguration fails the
        // cast with ClassCastException.
        Configuration c = (Configuration)config;
        // A non-null JNDI name picks the DataSource pool, and only when it is null are the URL,
        // user and password used; a failed JNDI lookup throws SQLException here.
        this.pool = c.dataSource != null ? new DataSourceConnectionPoolFactory(c.dataSource).createPool()
                                         : new JDBCConnectionPoolFactory(c.url, c.user, c.password).createPool();
        this.table = c.table;
        // Taking a connection here makes a wrong URL, wrong credentials or an unreachable
        // DataSource fail while the handler is built.
        Connection con = pool.getConnection();
        // Null catalog, schema and name patterns list the tables of every schema, and the loop
        // stops at the first name equal to the configured one regardless of case, since a database
        // may store unquoted names in upper or lower case.
        ResultSet rs = con.getMetaData().getTables(null, null, null, new String[] {"TABLE"});
        boolean found = false;
        try {
            while (rs.next() && !found) {
                found = table.equalsIgnoreCase(rs.getString("TABLE_NAME"));
            }
        } finally {
            rs.close();
        }
        if (!found) {
            // The path is the primary key, so inserting an existing path fails; folder holds 1 for
            // folders and 0 for documents, and parent lets children() find a folder's entries with
            // one equality test.
            PreparedStatement ps = con.prepareStatement("CREATE TABLE " + table
                + " (path VARCHAR(1000) PRIMARY KEY, parent VARCHAR(1000) NOT NULL, folder INTEGER NOT NULL,"
                + " content BLOB, modified TIMESTAMP NOT NULL)");
            try {
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls share one root object; later calls return the
     * cached field.
     */
    public synchronized RepositoryFolder getRootFolder() {
        if (root == null) {
            root = (DbFolder)node("/", true);
        }
        return root;
    }

    public void close() {
        // The pool is closed first; super.close() runs in the finally block even when closing a
        // connection failed, and that failure then propagates as IllegalStateException.
        try {
            pool.close();
        } catch (SQLException e) {
            throw new IllegalStateException(e.toString());
        } finally {
            super.close();
        }
    }

    synchronized AbstractDocument node(String path, boolean folder) {
        // Returns the cached node for the path, building it on the first request; the folder flag
        // only chooses the class on that first request, so a later call with the other flag still
        // gets the cached object. No row is read or written here.
        AbstractDocument d = (AbstractDocument)nodes.get(path);
        if (d == null) {
            try {
                LazyConfiguration c = new LazyConfiguration(null, path, folder);
                d = folder ? (AbstractDocument)new DbFolder(this, c) : (AbstractDocument)new DbDocument(this, c);
            } catch (StateMachineException e) {
                // The node constructors' checked failures become IllegalStateException because
                // callers such as getRootFolder() declare no checked exception.
                throw new IllegalStateException(e.toString());
            } catch (NoSuchActivityException e) {
                throw new IllegalStateException(e.toString());
            }
            nodes.put(path, d);
        }
        return d;
    }

    static String parentPath(String path) {
        // Cuts at the last slash: "/a/b" gives "/a", "/a" gives "" which becomes "/", and "/"
        // gives "/" as well. A path without any slash makes substring throw
        // StringIndexOutOfBoundsException.
        String p = path.substring(0, path.lastIndexOf('/'));
        return p.length() == 0 ? "/" : p;
    }

    private static IOException io(SQLException e) {
        // The SQLException stays attached as cause, so its SQL state and vendor code remain
        // reachable from the IOException.
        IOException ex = new IOException(e.getMessage());
        ex.initCause(e);
        return ex;
    }

    /**
     * The children of the folder as path to folder flag, ordered by path.
     */
    synchronized Map children(String path) throws IOException {
        // The query matches the parent column exactly, so only direct children are returned; a
        // document, or a path with no rows under it, gives an empty map.
        try {
            PreparedStatement ps = pool.getConnection().prepareStatement(
                "SELECT path, folder FROM " + table + " WHERE parent = ? ORDER BY path");
            try {
                ps.setString(1, path);
                ResultSet rs = ps.executeQuery();
                // A LinkedHashMap keeps the ORDER BY path order for getDocumentsInternal(); any
                // nonzero folder value counts as a folder.
                Map ret = new LinkedHashMap();
                while (rs.next()) {
                    ret.put(rs.getString(1), Boolean.valueOf(rs.getInt(2) != 0));
                }
                rs.close();
                return ret;
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw io(e);
        }
    }

    synchronized void insert(String path, boolean folder) throws IOException {
        try {
            PreparedStatement ps = pool.getConnection().prepareStatement(
                "INSERT INTO " + table + " (path, parent, folder, content, modified) VALUES (?, ?, ?, ?, ?)");
            try {
                ps.setString(1, path);
                // The parent column is derived from the path: "/docs/a.txt" is stored with parent
                // "/docs", and "/docs" with parent "/".
                ps.setString(2, parentPath(path));
                ps.setInt(3, folder ? 1 : 0);
                // New rows get an empty content rather than NULL and the current time as
                // modification date, folders included.
                ps.setBytes(4, new byte[0]);
                ps.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw io(e);
        }
    }

    /**
     * Deletes the row of the path and the rows under it.
     */
    synchronized void delete(String path) throws IOException {
        try {
            List paths = new ArrayList();
            paths.add(path);
            // The list grows while it is walked by index, so each added path's children are
            // appended in turn: deleting "/a" that holds folder "/a/b" with "/a/b/c" gathers
            // ["/a", "/a/b", "/a/b/c"]. The nested children() call takes this same monitor again,
            // which Java allows.
            for (int i = 0; i < paths.size(); i++) {
                paths.addAll(children((String)paths.get(i)).keySet());
            }
            PreparedStatement ps = pool.getConnection().prepareStatement("DELETE FROM " + table + " WHERE path = ?");
            try {
                for (Iterator it = paths.iterator(); it.hasNext();) {
                    String p = (String)it.next();
                    ps.setString(1, p);
                    ps.executeUpdate();
                    // Dropping the cached node makes a later node() call for this path build a new
                    // object instead of returning one for a deleted row.
                    nodes.remove(p);
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw io(e);
        }
    }

    synchronized byte[] read(String path) throws IOException {
        try {
            PreparedStatement ps = pool.getConnection().prepareStatement(
                "SELECT content FROM " + table + " WHERE path = ?");
            try {
                ps.setString(1, path);
                ResultSet rs = ps.executeQuery();
                // A missing row is reported as IOException, while a NULL content column reads as
                // an empty array.
                if (!rs.next()) {
                    throw new IOException("No document " + path);
                }
                byte[] b = rs.getBytes(1);
                rs.close();
                return b == null ? new byte[0] : b;
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw io(e);
        }
    }

    synchronized void write(String path, byte[] content) throws IOException {
        try {
            PreparedStatement ps = pool.getConnection().prepareStatement(
                "UPDATE " + table + " SET content = ?, modified = ? WHERE path = ?");
            try {
                ps.setBytes(1, content);
                ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                ps.setString(3, path);
                // The whole content is replaced and the modification time set to now; zero updated
                // rows means the path has no row.
                if (ps.executeUpdate() == 0) {
                    throw new IOException("No document " + path);
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw io(e);
        }
    }

    synchronized Date modified(String path) {
        // The root has no row, so its modification date is the current time on every call.
        if ("/".equals(path)) {
            return new Date();
        }
        try {
            PreparedStatement ps = pool.getConnection().prepareStatement(
                "SELECT modified FROM " + table + " WHERE path = ?");
            try {
                ps.setString(1, path);
                ResultSet rs = ps.executeQuery();
                Date d = rs.next() ? new Date(rs.getTimestamp(1).getTime()) : null;
                rs.close();
                // Having no checked exception to throw, the method reports a missing row, and
                // below any SQLException, as IllegalStateException.
                if (d == null) {
                    throw new IllegalStateException("No document " + path);
                }
                return d;
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Moves the row of the path and the rows under it to the new name.
     */
    synchronized void rename(String path, String name) throws IOException {
        // The root cannot be renamed, and a name containing '/' is refused because rename only
        // swaps the last path element.
        if ("/".equals(path) || name.indexOf('/') >= 0) {
            throw new IOException("Cannot rename " + path + " to " + name);
        }
        String parent = parentPath(path);
        // The new path keeps the parent and swaps the last element: "/a/b" renamed to "c" becomes
        // "/a/c", while "/x" renamed to "y" becomes "/y", the empty prefix avoiding a double
        // slash.
        String to = ("/".equals(parent) ? "" : parent) + "/" + name;
        try {
            List paths = new ArrayList();
            paths.add(path);
            // Gathers the entry and everything under it breadth-first, as delete() does, before
            // any row is changed.
            for (int i = 0; i < paths.size(); i++) {
                paths.addAll(children((String)paths.get(i)).keySet());
            }
            PreparedStatement ps = pool.getConnection().prepareStatement(
                "UPDATE " + table + " SET path = ?, parent = ? WHERE path = ?");
            try {
                for (Iterator it = paths.iterator(); it.hasNext();) {
                    String p = (String)it.next();
                    // Each gathered path keeps its tail after the old prefix: with "/a/b" becoming
                    // "/a/c", "/a/b/d/e" becomes "/a/c/d/e", and its parent column is recomputed
                    // as "/a/c/d".
                    String np = to + p.substring(path.length());
                    ps.setString(1, np);
                    ps.setString(2, parentPath(np));
                    ps.setString(3, p);
                    ps.executeUpdate();
                    // Cached nodes of the old paths are dropped; nodes for the new paths are built
                    // on their next lookup.
                    nodes.remove(p);
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw io(e);
        }
    }

    /**
     * Folder node whose listing, creation, deletion and renaming go through the handler's SQL
     * methods; a folder has no content stream of its own.
     */
    static class DbFolder extends AbstractFolder {

        DbFolder(DbRepositoryHandler h, LazyConfiguration c) throws StateMachineException, NoSuchActivityException {
            super(h, c);
        }

        private DbRepositoryHandler db() {
            return (DbRepositoryHandler)handler;
        }

        protected RepositoryDocument[] getDocumentsInternal() throws IOException {
            Map m = db().children(getPath());
            RepositoryDocument[] ret = new RepositoryDocument[m.size()];
            int i = 0;
            for (Iterator it = m.entrySet().iterator(); it.hasNext(); i++) {
                Map.Entry e = (Map.Entry)it.next();
                // Each child node comes from the handler's cache, typed by the row's folder flag,
                // in path order.
                ret[i] = db().node((String)e.getKey(), ((Boolean)e.getValue()).booleanValue());
            }
            return ret;
        }

        protected RepositoryDocument createDocumentInternal(String name, RepositoryDocumentConfiguration config)
            throws IOException {
            // The row is inserted before the node is fetched, so an insert that fails, for
            // instance on a path already taken, leaves no cached node behind.
            db().insert(childPath(name), false);
            return db().node(childPath(name), false);
        }

        protected RepositoryFolder createFolderInternal(String name, RepositoryDocumentConfiguration config)
            throws IOException {
            db().insert(childPath(name), true);
            return (RepositoryFolder)db().node(childPath(name), true);
        }

        protected void deleteDocumentInternal(RepositoryDocument doc) throws IOException {
            // Removes the entry's row and, for a folder, every row beneath it.
            db().delete(doc.getPath());
        }

        public void setName(String name) throws IOException {
            db().rename(getPath(), name);
        }

        public RepositoryFolder getParentDocument() {
            // Only the root "/" answers null; any other folder's parent comes from the cache as a
            // folder node.
            return "/".equals(getPath()) ? null : (RepositoryFolder)db().node(parentPath(getPath()), true);
        }

        public DocumentLink createDocumentLink() {
            return new ConfigurationLink(this);
        }

        public String getURL() {
            // Joins the table name and path: table DOCS and path "/a/b" give "db:DOCS/a/b".
            return "db:" + db().table + getPath();
        }

        public InputStream getInputStream() throws IOException {
            throw new IOException(getPath() + " is a folder");
        }

        public OutputStream getOutputStream(boolean append) throws IOException {
            throw new IOException(getPath() + " is a folder");
        }

        public Date getModificationDate() {
            return db().modified(getPath());
        }
    }

    /**
     * Document node whose content lives in the row's content column and is read or written as a
     * whole byte array.
     */
    static class DbDocument extends AbstractDocument {

        DbDocument(DbRepositoryHandler h, LazyConfiguration c) throws StateMachineException, NoSuchActivityException {
            super(h, c);
        }

        private DbRepositoryHandler db() {
            return (DbRepositoryHandler)handler;
        }

        public void setName(String name) throws IOException {
            db().rename(getPath(), name);
        }

        public RepositoryFolder getParentDocument() {
            return (RepositoryFolder)db().node(parentPath(getPath()), true);
        }

        public DocumentLink createDocumentLink() {
            return new ConfigurationLink(this);
        }

        public String getURL() {
            return "db:" + db().table + getPath();
        }

        public InputStream getInputStream() throws IOException {
            // The whole content is loaded at once and the stream reads from that copy, so writes
            // made meanwhile do not change what it returns.
            return new ByteArrayInputStream(db().read(getPath()));
        }

        /**
         * The content is stored when the stream is closed.
         */
        public OutputStream getOutputStream(boolean append) throws IOException {
            // Writes collect in memory and nothing reaches the database until close(); with append
            // the stored content is copied in first, so stored "ab", appending "c" and closing
            // stores "abc".
            final ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (append) {
                buf.write(db().read(getPath()));
            }
            return new OutputStream() {
                public void write(int b) {
                    buf.write(b);
                }

                public void write(byte[] b, int off, int len) {
                    buf.write(b, off, len);
                }

                // Each close() stores the buffer again with a new modification time; flush()
                // stores nothing.
                public void close() throws IOException {
                    db().write(getPath(), buf.toByteArray());
                }
            };
        }

        public Date getModificationDate() {
            return db().modified(getPath());
        }
    }

    /**
     * Configuration of a database repository: the table, and either the JNDI name of a DataSource
     * or a JDBC URL with user and password.
     */
    public static class Configuration implements RepositoryConfiguration {

        /**
         * Package-private so the handler's constructor can read them; each public constructor
         * passes null for the other of dataSource and url.
         */
        final String dataSource;
        final String url;
        final String user;
        final String password;
        final String table;
        /**
         * Off unless setMultiUserMode(true) is called.
         */
        private boolean multiUser;
        /**
         * Service configurations by name; adding one under a name already present replaces the
         * earlier one.
         */
        private final Map services = new LinkedHashMap();

        public Configuration(String dataSource, String table) {
            this(dataSource, null, null, null, table);
        }

        public Configuration(String url, String user, String password, String table) {
            this(null, url, user, password, table);
        }

        private Configuration(String dataSource, String url, String user, String password, String table) {
            this.dataSource = dataSource;
            this.url = url;
            this.user = user;
            this.password = password;
            this.table = table;
        }

        public boolean isMultiUserMode() {
            return multiUser;
        }

        public void setMultiUserMode(boolean multiUser) {
            this.multiUser = multiUser;
        }

        public ServiceConfiguration getServiceConfiguration(String name) {
            return (ServiceConfiguration)services.get(name);
        }

        public void addServiceConfiguration(ServiceConfiguration config) {
            services.put(config.getName(), config);
        }
    }
}
