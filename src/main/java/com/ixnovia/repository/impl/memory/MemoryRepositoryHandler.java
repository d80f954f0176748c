/*
 * Keeps a repository as a tree of folder and document objects rooted in one MemoryFolder made in
 * the constructor. Folders and documents change their own state first and then call the handler's
 * fire methods, which pass the event on to each SyncManager listener. Document streams come from
 * the io field: the constructor sets a fresh DefaultIOFactory and swaps in the first
 * DefaultIOFactory the configured listeners produce. Paths are never stored but built from the
 * parent chain on each call, so renames reach every descendant at once.
 */
package com.ixnovia.repository.impl.memory;

import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.active.ServiceConfiguration;
import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.RepositoryAdministrator;
import com.ixnovia.repository.RepositoryConfiguration;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryDocumentConfiguration;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.impl.AbstractDocument;
import com.ixnovia.repository.impl.AbstractFolder;
import com.ixnovia.repository.impl.AbstractRepositoryHandler;
import com.ixnovia.repository.impl.DefaultListenerConfiguration;
import com.ixnovia.repository.impl.DefaultRepositoryAdministrator;
import com.ixnovia.repository.impl.LazyConfiguration;
import com.ixnovia.repository.impl.SyncManager;
import com.ixnovia.repository.impl.local.AdminBridge;
import com.ixnovia.security.SecurityException;
import com.ixnovia.security.SecuritySessionContainerAdministratorException;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.statemachine.StateMachineException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Repository kept in memory. The session logs in with the credentials of its configuration and
 * then creates the listeners the configuration names, in order; a {@link SyncManager} among them
 * is told of every document created, written and deleted, and a {@link DefaultIOFactory} gives
 * the content buffers.
 */
public class MemoryRepositoryHandler extends AbstractRepositoryHandler {

    /**
     * Built once in the constructor with no parent and an empty name; it alone has path "/" and
     * refuses renaming.
     */
    private final MemoryFolder root;
    /**
     * Read by every MemoryDocument stream call; not final because a configured listener may
     * replace the default.
     */
    private DefaultIOFactory io;

    public MemoryRepositoryHandler(RepositoryConfiguration config)
        throws NoSuchUserException, NoSuchRoleException, SecuritySessionContainerAdministratorException {
        // The administrator is chosen before login, so the credentials are checked against the
        // bridged repository's identities when the configuration offers one.
        super(config, administrator(config));
        MemoryRepositoryConfiguration mconf = (MemoryRepositoryConfiguration)config;
        try {
            // The root exists before login and before any listener is created, so listeners built
            // below can already reach it.
            root = new MemoryFolder(this, new LazyConfiguration(null, "/", true), null, "");
            // Login exceptions leave the constructor here, so no listener is created for a session
            // that cannot log in.
            login(mconf.getCredentials());
        } catch (StateMachineException e) {
            throw new IllegalStateException(e.toString());
        } catch (NoSuchActivityException e) {
            throw new IllegalStateException(e.toString());
        }
        // Default factory with neither session nor configurator, kept when no listener is a
        // DefaultIOFactory.
        io = new DefaultIOFactory(this, null);
        boolean ioConfigured = false;
        DefaultListenerConfiguration[] ls = mconf.getListenerConfigurations();
        for (int i = 0; i < ls.length; i++) {
            Object l = createListener(ls[i]);
            // Only the first DefaultIOFactory listener serves streams; later ones are still
            // created but not used for content.
            if (!ioConfigured && l instanceof DefaultIOFactory) {
                io = (DefaultIOFactory)l;
                ioConfigured = true;
            }
        }
    }

    /**
     * The administrator of the repository whose "adminBridge" service the configuration offers (the
     * application session copies it from its link), so the session's identities and roles are the
     * ones that repository keeps; without it, one of the session's own in memory.
     */
    private static RepositoryAdministrator administrator(RepositoryConfiguration config) {
        // Only a service that really is an AdminBridge counts; any other service under that name
        // falls back to a private administrator.
        ServiceConfiguration bridge = config.getServiceConfiguration(AdminBridge.NAME);
        if (bridge instanceof AdminBridge) {
            return ((AdminBridge)bridge).getAdministrator();
        }
        // The private administrator is given the configuration's force-security value.
        return new DefaultRepositoryAdministrator(((MemoryRepositoryConfiguration)config).isForceSecurity());
    }

    public RepositoryFolder getRootFolder() {
        return root;
    }

    /**
     * With forced security every document operation needs a logged identity.
     */
    protected void checkOpen() throws IOException {
        // The base checks run first; the identity check is added to them, not put in their place.
        super.checkOpen();
        if (((MemoryRepositoryConfiguration)config).isForceSecurity() && getIdentity() == null) {
            // This is the repository's own SecurityException, imported above, not
            // java.lang.SecurityException.
            throw new SecurityException("No identity logged in");
        }
    }

    public void close() {
        // Sync managers are closed before the base close, while the session is still open.
        Object[] sm = getListeners(SyncManager.class);
        for (int i = 0; i < sm.length; i++) {
            ((SyncManager)sm[i]).close();
        }
        super.close();
    }

    private SyncManager[] syncManagers() {
        Object[] o = getListeners(SyncManager.class);
        SyncManager[] ret = new SyncManager[o.length];
        // Copies the Object[] into a typed array so the fire methods can call SyncManager methods
        // directly.
        System.arraycopy(o, 0, ret, 0, o.length);
        return ret;
    }

    void fireCreated(RepositoryDocument doc) throws IOException {
        SyncManager[] sm = syncManagers();
        for (int i = 0; i < sm.length; i++) {
            // Told in listener order; an IOException from one skips the rest and reaches the
            // caller after the document is already in its folder.
            sm[i].created(doc);
        }
    }

    void fireWritten(RepositoryDocument doc) throws IOException {
        SyncManager[] sm = syncManagers();
        for (int i = 0; i < sm.length; i++) {
            // Runs after the new content is stored, so a failing sync manager leaves the write in
            // memory while the stream's close throws.
            sm[i].written(doc);
        }
    }

    void fireDeleted(RepositoryDocument doc) throws IOException {
        SyncManager[] sm = syncManagers();
        for (int i = 0; i < sm.length; i++) {
            // Runs after the child left the list, so a failing sync manager does not bring it
            // back.
            sm[i].deleted(doc);
        }
    }

    /**
     * A folder in memory; its children keep their insertion order.
     */
    public static class MemoryFolder extends AbstractFolder {

        private final MemoryFolder parent;
        private String name;
        /**
         * Read and changed only under this folder's lock, in add, listing and delete.
         */
        private final List children = new ArrayList();
        /**
         * Time of the last child added or removed, not of changes inside the children.
         */
        private Date modified = new Date();

        MemoryFolder(MemoryRepositoryHandler h, LazyConfiguration c, MemoryFolder parent, String name)
            throws StateMachineException, NoSuchActivityException {
            super(h, c);
            this.parent = parent;
            this.name = name;
        }

        MemoryRepositoryHandler memory() {
            return (MemoryRepositoryHandler)handler;
        }

        protected String getPathInternal() {
            // Built from the parent chain on each call, so renaming a folder changes the paths of
            // everything below it without touching them.
            return parent == null ? "/" : parent.childPath(name);
        }

        protected String getNameInternal() {
            return name;
        }

        protected synchronized RepositoryDocument[] getDocumentsInternal() {
            // A snapshot: later adds and removes do not change the returned array.
            return (RepositoryDocument[])children.toArray(new RepositoryDocument[children.size()]);
        }

        protected RepositoryDocument createDocumentInternal(String name, RepositoryDocumentConfiguration config)
            throws IOException {
            MemoryDocument d;
            try {
                d = new MemoryDocument(memory(), new LazyConfiguration(null, childPath(name), false), this, name);
            } catch (StateMachineException e) {
                // Construction failures become IOException before anything is added, so no event
                // is fired.
                throw new IOException(e.toString());
            } catch (NoSuchActivityException e) {
                throw new IOException(e.toString());
            }
            // Added before listeners hear of it, so a sync manager finds the document in its
            // parent's listing.
            add(d);
            memory().fireCreated(d);
            return d;
        }

        protected RepositoryFolder createFolderInternal(String name, RepositoryDocumentConfiguration config)
            throws IOException {
            MemoryFolder f;
            try {
                f = new MemoryFolder(memory(), new LazyConfiguration(null, childPath(name), true), this, name);
            } catch (StateMachineException e) {
                throw new IOException(e.toString());
            } catch (NoSuchActivityException e) {
                throw new IOException(e.toString());
            }
            add(f);
            memory().fireCreated(f);
            return f;
        }

        private synchronized void add(RepositoryDocument d) {
            children.add(d);
            modified = new Date();
        }

        protected void deleteDocumentInternal(RepositoryDocument doc) throws IOException {
            synchronized (this) {
                for (Iterator it = children.iterator(); it.hasNext();) {
                    // Matched by name, not identity; every child with that name is removed.
                    if (((RepositoryDocument)it.next()).getName().equals(doc.getName())) {
                        it.remove();
                    }
                }
                modified = new Date();
            }
            // Fired outside the folder lock, so a sync manager calling back into this folder does
            // not run under it.
            memory().fireDeleted(doc);
        }

        public void setName(String name) throws IOException {
            // Only the root has no parent.
            if (parent == null) {
                throw new IOException("The root folder cannot be renamed");
            }
            // Only the name changes; descendants' paths follow because they are derived from it,
            // and no listener is told.
            this.name = name;
        }

        public RepositoryFolder getParentDocument() {
            return parent;
        }

        public DocumentLink createDocumentLink() {
            return new ConfigurationLink(this);
        }

        public String getURL() {
            // The scheme plus the path, e.g. memory:/docs/a; it changes when an ancestor is
            // renamed.
            return "memory:" + getPath();
        }

        public InputStream getInputStream() throws IOException {
            throw new IOException(getPath() + " is a folder");
        }

        public OutputStream getOutputStream(boolean append) throws IOException {
            throw new IOException(getPath() + " is a folder");
        }

        public Date getModificationDate() {
            return modified;
        }
    }

    /**
     * A document in memory holding its content as bytes.
     */
    public static class MemoryDocument extends AbstractDocument {

        private final MemoryFolder parent;
        private String name;
        /**
         * Starts empty and is only ever replaced whole by setContent, never written into.
         */
        private byte[] content = new byte[0];
        private Date modified = new Date();

        MemoryDocument(MemoryRepositoryHandler h, LazyConfiguration c, MemoryFolder parent, String name)
            throws StateMachineException, NoSuchActivityException {
            super(h, c);
            this.parent = parent;
            this.name = name;
        }

        protected String getPathInternal() {
            String p = parent.getPath();
            // Avoids a double slash under the root: parent "/" and name "a" give "/a", parent
            // "/docs" gives "/docs/a".
            return (p.endsWith("/") ? p : p + "/") + name;
        }

        protected String getNameInternal() {
            return name;
        }

        synchronized byte[] content() {
            // Returns the array itself; since setContent swaps in a new array rather than writing
            // into this one, a stream opened earlier keeps reading the content it began with.
            return content;
        }

        /**
         * Replaces the content; write-through listeners are told.
         */
        void setContent(byte[] bytes) throws IOException {
            synchronized (this) {
                // Both fields change under the document lock; the event is fired after the lock is
                // released.
                content = bytes;
                modified = new Date();
            }
            ((MemoryRepositoryHandler)handler).fireWritten(this);
        }

        public void setName(String name) throws IOException {
            // Only the field changes; the parent's list is not reordered and no listener is told.
            this.name = name;
        }

        public RepositoryFolder getParentDocument() {
            return parent;
        }

        public DocumentLink createDocumentLink() {
            return new ConfigurationLink(this);
        }

        public String getURL() {
            return "memory:" + getPath();
        }

        public InputStream getInputStream() throws IOException {
            // Streams go through the handler's io factory, so a configured DefaultIOFactory
            // listener decides how content is read and written.
            return ((MemoryRepositoryHandler)handler).io.createInputStream(content());
        }

        public OutputStream getOutputStream(boolean append) throws IOException {
            // The new content is stored only when the returned stream is closed, through
            // setContent.
            return ((MemoryRepositoryHandler)handler).io.createOutputStream(this, append);
        }

        public synchronized Date getModificationDate() {
            return modified;
        }
    }
}
