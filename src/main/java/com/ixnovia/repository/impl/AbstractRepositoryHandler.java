/*
 * Implements a repository session on the security session it extends. A path is turned into a
 * document by choosing a base folder and handing the path to that folder's getDocument,
 * createDocument, createFolder or deleteDocument. The Active-object methods getActive, create and
 * remove reuse these operations and take an id's string form as the path. Login fills in default
 * credentials and runs the administrator's initialize once per session before the inherited login.
 * Listeners are built by reflection, kept in the order added and filtered by class, and
 * getActivities chains them. ConfigurationLink rebuilds such a session from a handler class name,
 * a configuration and a path.
 */
package com.ixnovia.repository.impl;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActiveConfiguration;
import com.ixnovia.active.ActiveSession;
import com.ixnovia.active.ActiveSessionException;
import com.ixnovia.active.NoSuchActiveException;
import com.ixnovia.repository.DefaultRepositorySessionListener;
import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.ListenerConfigurator;
import com.ixnovia.repository.RepositoryAdministrator;
import com.ixnovia.repository.RepositoryConfiguration;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.security.Identity;
import com.ixnovia.security.SecurityException;
import com.ixnovia.security.SecuritySession;
import com.ixnovia.security.SecuritySessionContainerAdministratorException;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.security.impl.SecuritySessionImpl;
import com.ixnovia.statemachine.StateMachineSession;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of repository sessions. Absolute paths are resolved from the root folder the subclass
 * gives, relative ones from the current document. The first login hands the session to the
 * administrator's initialize; the security side (identities, roles, models) is the
 * administrator's.
 */
public abstract class AbstractRepositoryHandler extends SecuritySessionImpl implements RepositoryHandler {

    public static final String USER_PROPERTY = "com.ixnovia.repository.user";
    public static final String PASSWORD_PROPERTY = "com.ixnovia.repository.password";

    /**
     * Protected and not final, so subclasses may replace it; getConfiguration and every
     * ConfigurationLink made afterwards read whatever it holds at that moment.
     */
    protected RepositoryConfiguration config;
    private final RepositoryAdministrator administrator;
    /**
     * Holds listeners of any type in the order added; getListeners and getActivities both follow
     * this order.
     */
    private final List listeners = new ArrayList();
    /**
     * Null until setCurrentDocument is called, and getCurrentDocument then falls back to the root
     * folder; setting it back to null restores that fallback.
     */
    private RepositoryDocument current;
    /**
     * Set only after initialize returns normally, so a failed initialize is tried again on the
     * next login of this session.
     */
    private boolean initialized;
    /**
     * Once true it stays true, and checkOpen turns each later document operation into an
     * IOException.
     */
    private boolean closed;

    protected AbstractRepositoryHandler(RepositoryConfiguration config, RepositoryAdministrator administrator) {
        super(administrator, Boolean.FALSE);
        this.config = config;
        this.administrator = administrator;
    }

    public RepositoryAdministrator getRepositoryAdministrator() {
        return administrator;
    }

    public RepositoryConfiguration getConfiguration() {
        return config;
    }

    public RepositoryAdministrator getMachineContainerAdministrator() {
        return administrator;
    }

    /**
     * Null credentials stand for the repository's default ones, read from the system properties
     * com.ixnovia.repository.user and com.ixnovia.repository.password (admin / 123).
     */
    public Identity login(UserCredentials credentials) throws NoSuchUserException {
        if (credentials == null) {
            credentials = new UserCredentials(System.getProperty(USER_PROPERTY, "admin"),
                                              System.getProperty(PASSWORD_PROPERTY, "123"));
        }
        // Initialization comes before super.login so that, with a DefaultRepositoryAdministrator
        // that has no identities yet, the identity these credentials name already exists by the
        // time the inherited login runs.
        if (!initialized) {
            try {
                administrator.initialize(this, credentials, new PrivilegedModeSwitcher() {
                });
            } catch (SecuritySessionContainerAdministratorException e) {
                // The cause is kept, and initialized stays false, so the next login tries again.
                throw new SecurityException(e.getMessage(), e);
            }
            initialized = true;
        }
        return super.login(credentials);
    }

    ///////////////////// paths

    public RepositoryDocument getCurrentDocument() {
        return current != null ? current : getRootFolder();
    }

    public void setCurrentDocument(RepositoryDocument document) {
        current = document;
    }

    /**
     * The folder relative paths start from: the current document, or its parent when it is no
     * folder.
     */
    private RepositoryFolder base(String path) throws IOException {
        // A leading slash makes the path absolute; any other path, the empty string included, is
        // resolved against the current document.
        if (path.startsWith("/")) {
            return getRootFolder();
        }
        RepositoryDocument d = getCurrentDocument();
        if (d instanceof RepositoryFolder) {
            return (RepositoryFolder)d;
        }
        // For a current document that is not a folder, its parent is the base, so with current
        // document /a/b.txt the relative path c is looked up from /a.
        return d.getParentDocument();
    }

    public RepositoryDocument getDocument(String path) throws IOException {
        checkOpen();
        RepositoryFolder b = base(path);
        // A path that splits into no segments names the base folder itself, which is returned
        // without asking the folder.
        if (AbstractFolder.split(path).length == 0) {
            return b;
        }
        // The whole path, leading slash included, is handed to the base folder.
        return b.getDocument(path);
    }

    /**
     * A folder not made yet holds no documents.
     */
    public RepositoryDocument[] getDocuments(String path) throws IOException {
        // getDocument performs the open check; nothing at the path gives an empty array, while an
        // existing document that is not a folder is an error.
        RepositoryDocument d = getDocument(path);
        if (d == null) {
            return new RepositoryDocument[0];
        }
        if (!(d instanceof RepositoryFolder)) {
            throw new IOException("No folder " + path);
        }
        return ((RepositoryFolder)d).getDocuments();
    }

    /**
     * Missing folders on the path are created.
     */
    public RepositoryDocument createDocument(String path) throws IOException {
        checkOpen();
        return base(path).createDocument(path, true);
    }

    public RepositoryFolder createFolder(String path) throws IOException {
        // Delegates with createParents true.
        return createFolder(path, true);
    }

    public RepositoryFolder createFolder(String path, boolean createParents) throws IOException {
        checkOpen();
        RepositoryFolder b = base(path);
        String[] segs = AbstractFolder.split(path);
        // Without parent creation, a path of several segments needs an existing folder as parent,
        // taken as the text before the last slash: /a/b/c gives /a/b and x/y gives x, resolved
        // relative again; an empty parent stands for the root.
        if (!createParents && segs.length > 1) {
            String parent = path.substring(0, path.lastIndexOf('/'));
            if (!(getDocument(parent.length() == 0 ? "/" : parent) instanceof RepositoryFolder)) {
                throw new IOException("No folder " + parent);
            }
        }
        return b.createFolder(path);
    }

    public void deleteDocument(RepositoryDocument document) throws IOException {
        checkOpen();
        RepositoryFolder parent = document.getParentDocument();
        // A document without a parent folder is treated as the root and refused; the removal
        // itself is done by the parent folder.
        if (parent == null) {
            throw new IOException("The root folder cannot be deleted");
        }
        parent.deleteDocument(document);
    }

    ///////////////////// listeners

    protected void addListener(Object listener) {
        listeners.add(listener);
    }

    /**
     * Creates the listener the configuration names, through its (RepositoryHandler,
     * ListenerConfigurator) constructor, and adds it to the session.
     */
    protected Object createListener(DefaultListenerConfiguration lc) {
        try {
            // The class needs a public constructor taking exactly (RepositoryHandler,
            // ListenerConfigurator); this session and the configuration's bean are passed to it.
            Object l = Class.forName(lc.getClassName())
                .getConstructor(new Class[] {RepositoryHandler.class, ListenerConfigurator.class})
                .newInstance(new Object[] {this, lc.getConfigurator()});
            // Added only after construction succeeds, so a failing listener leaves the list
            // unchanged.
            addListener(l);
            return l;
        } catch (InvocationTargetException e) {
            // Unchecked exceptions from the listener's constructor reach the caller unchanged;
            // checked exceptions and Errors are reported as IllegalStateException with the
            // listener id.
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException) {
                throw (RuntimeException)t;
            }
            throw new IllegalStateException("Cannot create listener " + lc.getId() + ": " + t);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create listener " + lc.getId() + ": " + e);
        }
    }

    /**
     * The activities the session's listeners offer for the document: each listener's own
     * activities and those its onGetActivities adds for the document.
     */
    public Set getActivities(RepositoryDocument doc) {
        Set activities = new LinkedHashSet();
        Object[] ls = getListeners(DefaultRepositorySessionListener.class);
        for (int i = 0; i < ls.length; i++) {
            DefaultRepositorySessionListener l = (DefaultRepositorySessionListener)ls[i];
            activities.addAll(Arrays.asList(l.getActivities()));
            // The returned set replaces the running one, so each listener sees, and may drop, what
            // earlier listeners added: with A offering {x} and then B offering {y}, B's
            // onGetActivities receives {x, y}.
            activities = l.onGetActivities(doc, activities);
        }
        return activities;
    }

    public Object[] getListeners(Class listenerClass) {
        List l = new ArrayList();
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            Object o = it.next();
            // isInstance also matches subclasses and implementers.
            if (listenerClass.isInstance(o)) {
                l.add(o);
            }
        }
        return l.toArray();
    }

    public void close() {
        // The flag is set before the inherited close runs, so it holds even if that close throws.
        closed = true;
        super.close();
    }

    protected void checkOpen() throws IOException {
        if (closed) {
            throw new IOException("Repository session closed");
        }
    }

    ///////////////////// the documents as Active objects

    public Active getActive(Object id) throws NoSuchActiveException {
        try {
            // The id's string form is the path, so a null id looks up the relative path "null"; a
            // missing document and an IOException both end as NoSuchActiveException.
            RepositoryDocument d = getDocument(String.valueOf(id));
            if (d == null) {
                throw new NoSuchActiveException("No document " + id);
            }
            return d;
        } catch (IOException e) {
            throw new NoSuchActiveException(e.toString());
        }
    }

    /**
     * Creates the document whose path is the configuration's id.
     */
    public Active create(ActiveConfiguration config) throws ActiveSessionException {
        try {
            // The path comes from the id's string form, and missing parent folders are created as
            // in createDocument.
            return createDocument(String.valueOf(config.getId()));
        } catch (IOException e) {
            throw new ActiveSessionException(e);
        }
    }

    public void remove(Object id) throws ActiveSessionException {
        try {
            RepositoryDocument d = getDocument(String.valueOf(id));
            if (d == null) {
                // Unlike getActive, a missing document here is wrapped in ActiveSessionException.
                throw new ActiveSessionException(new NoSuchActiveException("No document " + id));
            }
            deleteDocument(d);
        } catch (IOException e) {
            throw new ActiveSessionException(e);
        }
    }

    /**
     * Link that opens a new session of the same handler class on the same configuration, with the
     * linked document current.
     */
    public static class ConfigurationLink implements DocumentLink, Serializable {

        /**
         * The three fields are captured when the link is made, so later changes to the handler's
         * configuration field or to the document's path are not seen.
         */
        private final String handlerClass;
        private final RepositoryConfiguration config;
        private final String path;

        public ConfigurationLink(RepositoryDocument doc) {
            // The document's session must be an AbstractRepositoryHandler, or this cast throws
            // ClassCastException.
            AbstractRepositoryHandler h = (AbstractRepositoryHandler)doc.getRepositoryHandler();
            this.handlerClass = h.getClass().getName();
            this.config = h.getConfiguration();
            this.path = doc.getPath();
        }

        public RepositoryHandler createSession(String alias, UserCredentials credentials) {
            try {
                // The handler class needs a public one-argument constructor taking
                // RepositoryConfiguration, which differs from this class's own two-argument
                // constructor.
                RepositoryHandler h = (RepositoryHandler)Class.forName(handlerClass)
                    .getConstructor(new Class[] {RepositoryConfiguration.class})
                    .newInstance(new Object[] {config});
                // Login happens before the lookup, and null credentials select the defaults
                // described at login.
                h.login(credentials);
                RepositoryDocument d = h.getDocument(path);
                if (d == null) {
                    throw new IOException("Linked document " + path + " does not exist");
                }
                h.setCurrentDocument(d);
                return h;
            } catch (RuntimeException e) {
                // Unchecked exceptions pass through unchanged, while checked ones, the missing
                // linked document included, become IllegalStateException below.
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("Cannot open " + handlerClass + " on " + path + ": " + e);
            }
        }

        public RepositoryConfiguration getConfiguration() {
            return config;
        }

        /**
         * All three session kinds open the same kind of handler with default credentials.
         */
        public ActiveSession connect(String alias) {
            return createSession(alias, null);
        }

        public SecuritySession createSecuritySession(String alias) {
            return createSession(alias, null);
        }

        public StateMachineSession createMachineSession(String alias) {
            return createSession(alias, null);
        }

        public Object getId() {
            return path;
        }
    }
}
