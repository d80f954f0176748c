/*
 * Keeps identities and roles as Subject records in two name-keyed maps. With a store, the maps are
 * loaded once from store/users and store/roles at construction, save writes a record back after
 * each change, and find re-reads a record when its current.properties carries a modification time
 * other than the one last seen. Accessors go through identity or role, which throw for unknown
 * names, or through find, whose callers ignore unknown names, and most of them lock the
 * administrator. The logged identity is kept per thread. Namespaces are derived from the
 * annotations, and models come from a UMLModelRegistry, with unregistering and listing tracked in
 * two sets held here.
 */
package com.ixnovia.repository.impl;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActiveSession;
import com.ixnovia.active.Activity;
import com.ixnovia.active.NamespaceRegister;
import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.active.NoSuchNamespaceAliasException;
import com.ixnovia.active.NoSuchNamespaceException;
import com.ixnovia.active.Registry;
import com.ixnovia.model.StateMachine;
import com.ixnovia.repository.RepositoryAdministrator;
import com.ixnovia.security.Identity;
import com.ixnovia.security.SecuritySession;
import com.ixnovia.security.SecuritySessionContainerAdministratorException;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.statemachine.NoSuchModelExeption;
import com.ixnovia.statemachine.StateMachineRegistryException;
import com.ixnovia.statemachine.impl.UMLModelRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Administrator of a repository: identities and roles with their passwords, properties and
 * annotations, the formal activities and the UML model registry. The first session initialized
 * on an administrator without identities makes its credentials the administrator identity, in
 * the role "admin".
 * <p>
 * Given a store folder (the repository's /system folder), the identities and roles last there:
 * each one is the folder users/&lt;name&gt; or roles/&lt;name&gt;, whose current.properties the
 * administrator writes on each change and reads again when another program on the same
 * repository has written it since (or, until then, whose seed.properties it starts from)
 * with the keys password, defaultRole, roles (comma-separated), admin, enabled, the identity
 * properties as property.&lt;key&gt; and the namespaced ones as &lt;namespace&gt;#&lt;key&gt;.
 * Annotations, activities and models stay in memory.
 */
public class DefaultRepositoryAdministrator implements RepositoryAdministrator {

    /**
     * Role created by initialize, and the starting value of defaultDefaultRole.
     */
    public static final String ADMIN_ROLE = "admin";
    public static final String ACTIVITY_REGISTRY = "com.ixnovia.repository.impl.ActivityRegistry";
    public static final String CURRENT_FILE = "current.properties";
    public static final String SEED_FILE = "seed.properties";
    /**
     * Marks plain identity properties in the stored file, keeping them apart from the fixed keys
     * and from namespaced keys, which contain a #.
     */
    private static final String PROPERTY_PREFIX = "property.";

    /**
     * Record shared by identities and roles: for an identity, roles holds the roles it has; for a
     * role, roles holds the roles it supervises and admin marks an administrator role.
     */
    static class Subject {
        /** The folder the subject is kept in, null without a store. */
        File folder;
        /** When the file the subject was last read from or written to was modified. */
        long stamp;
        /**
         * Null means the password check accepts only a null or empty password.
         */
        String password;
        String defaultRole;
        boolean admin;
        boolean enabled = true;
        /**
         * A TreeSet, so role lists come out sorted from the getters and in the comma-separated
         * file value.
         */
        Set roles = new TreeSet();
        /**
         * Annotations are never written to the file, so they are lost when the administrator is
         * rebuilt; a re-read from the file leaves them in place.
         */
        Map annotations = new HashMap();
        /**
         * Namespaced properties, keyed as namespace#key.
         */
        Map props = new HashMap();
        Properties properties = new Properties();
    }

    /**
     * Kept in insertion order; load adds the folders in sorted name order.
     */
    private final Map identities = new LinkedHashMap();
    private final Map roles = new LinkedHashMap();
    private final Map activities = new LinkedHashMap();
    /**
     * Model ids hidden by unregisterModel; the UML registry itself is not changed.
     */
    private final Set unregisteredModels = new HashSet();
    private final UMLModelRegistry models = new UMLModelRegistry();
    private final boolean securityForced;
    private final File store;
    private String defaultDefaultRole = ADMIN_ROLE;
    /** The identity each thread logged in with. */
    private final ThreadLocal logged = new ThreadLocal();
    private boolean concurrent;
    /**
     * Session of the last initialize call that passed an ActiveSession; other session kinds leave
     * it as it was.
     */
    private ActiveSession session;
    /**
     * Sorted ids of the models found valid through hasModelRegistered or getModel; getModels lists
     * this set.
     */
    private final Set knownModels = new TreeSet();

    /**
     * Registry that carries only an id; the activities themselves are kept in the activities map.
     */
    private final Registry activityRegistry = new Registry() {
        public String getId() {
            return ACTIVITY_REGISTRY;
        }
    };

    public DefaultRepositoryAdministrator(boolean securityForced) {
        this(securityForced, null);
    }

    /**
     * An administrator keeping its identities and roles in the store folder (null: in memory only).
     */
    public DefaultRepositoryAdministrator(boolean securityForced, File store) {
        this.securityForced = securityForced;
        this.store = store;
        // Loading happens only here; afterwards find refreshes only subjects already in the maps,
        // so a folder added later by another program stays unknown.
        if (store != null) {
            load("users", identities);
            load("roles", roles);
        }
    }

    private void load(String kind, Map subjects) {
        File[] dirs = new File(store, kind).listFiles();
        // listFiles gives null when the folder is missing or is not a directory, which leaves the
        // map empty.
        if (dirs == null) {
            return;
        }
        // Sorted so that the maps' insertion order follows folder names.
        Arrays.sort(dirs);
        for (int i = 0; i < dirs.length; i++) {
            File f = new File(dirs[i], CURRENT_FILE);
            // current.properties is preferred over seed.properties; a folder with neither, or a
            // plain file in the kind folder, is skipped.
            if (!f.isFile()) {
                f = new File(dirs[i], SEED_FILE);
            }
            if (!f.isFile()) {
                continue;
            }
            Subject s = new Subject();
            s.folder = dirs[i];
            read(f, s);
            // The folder name is the subject's name.
            subjects.put(dirs[i].getName(), s);
        }
    }

    /**
     * Fills the subject from its file.
     */
    private static void read(File f, Subject s) {
        Properties p = new Properties();
        try {
            InputStream in = new FileInputStream(f);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Read failures are unchecked, both at construction and on a refresh from find.
            throw new IllegalStateException("Cannot read " + f + ": " + e);
        }
        // find compares this time with the current file's time; for a subject read from its seed,
        // it is the seed's time.
        s.stamp = f.lastModified();
        s.password = p.getProperty("password");
        s.defaultRole = p.getProperty("defaultRole");
        // Only the exact text true sets admin, and only the exact text false clears enabled, so a
        // missing key gives admin false and enabled true.
        s.admin = "true".equals(p.getProperty("admin"));
        s.enabled = !"false".equals(p.getProperty("enabled"));
        // Cleared first so that a refresh replaces the values rather than merging them;
        // annotations are not touched.
        s.roles.clear();
        s.properties.clear();
        s.props.clear();
        // Pieces are trimmed and empty ones dropped: roles=admin, ,dev gives {admin, dev}, and a
        // missing key gives no roles.
        String[] r = p.getProperty("roles", "").split(",");
        for (int j = 0; j < r.length; j++) {
            if (r[j].trim().length() > 0) {
                s.roles.add(r[j].trim());
            }
        }
        for (Iterator it = p.keySet().iterator(); it.hasNext();) {
            String k = (String)it.next();
            if (k.startsWith(PROPERTY_PREFIX)) {
                s.properties.setProperty(k.substring(PROPERTY_PREFIX.length()), p.getProperty(k));
            } else if (k.indexOf('#') > 0) {
                s.props.put(k, p.getProperty(k));
            }
        }
    }

    /**
     * The subject of that name, read again when another program (a client or the administration
     * program on the same repository) has written its file since; null when there is none.
     */
    private static Subject find(Map subjects, String name) {
        Subject s = (Subject)subjects.get(name);
        // Only current.properties is checked, and only for subjects that have a folder; any
        // difference from the stamp, older or newer, triggers the re-read.
        File f = s == null || s.folder == null ? null : new File(s.folder, CURRENT_FILE);
        if (f != null && f.isFile() && f.lastModified() != s.stamp) {
            read(f, s);
        }
        return s;
    }

    private Subject subject(String kind, String name) {
        Subject s = new Subject();
        // The new subject is not put in a map here; callers do that and then call save, which
        // creates the folder.
        s.folder = store == null ? null : new File(new File(store, kind), name);
        return s;
    }

    /**
     * Writes the subject to the current.properties of its folder, when it is kept in a store.
     */
    private void save(Subject s) {
        // Subjects without a folder, as on an administrator without a store, are never written.
        if (s == null || s.folder == null) {
            return;
        }
        Properties p = new Properties();
        // A null password or default role is left out, and read turns the missing key back into
        // null.
        if (s.password != null) {
            p.setProperty("password", s.password);
        }
        if (s.defaultRole != null) {
            p.setProperty("defaultRole", s.defaultRole);
        }
        p.setProperty("admin", String.valueOf(s.admin));
        p.setProperty("enabled", String.valueOf(s.enabled));
        StringBuffer r = new StringBuffer();
        for (Iterator it = s.roles.iterator(); it.hasNext();) {
            // Joined in TreeSet order, so {dev, admin} is written as admin,dev.
            r.append(r.length() == 0 ? "" : ",").append(it.next());
        }
        p.setProperty("roles", r.toString());
        for (Iterator it = s.properties.keySet().iterator(); it.hasNext();) {
            String k = (String)it.next();
            p.setProperty(PROPERTY_PREFIX + k, s.properties.getProperty(k));
        }
        for (Iterator it = s.props.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry)it.next();
            // Namespaced properties set to null are skipped and so disappear from the file.
            if (e.getValue() != null) {
                p.setProperty((String)e.getKey(), (String)e.getValue());
            }
        }
        File f = new File(s.folder, CURRENT_FILE);
        try {
            // Creates store/kind/name on the first save of a new subject.
            s.folder.mkdirs();
            OutputStream out = new FileOutputStream(f);
            try {
                p.store(out, null);
            } finally {
                out.close();
            }
            // Taking the stamp from this write keeps find from re-reading the file just written.
            s.stamp = f.lastModified();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + f + ": " + e);
        }
    }

    /**
     * Removes the folder of a subject that is no more.
     */
    private static void drop(Subject s) {
        if (s == null || s.folder == null) {
            return;
        }
        File[] files = s.folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        // A folder that no longer exists counts as deleted, but one that still holds something,
        // such as a subfolder, makes the delete fail.
        if (s.folder.exists() && !s.folder.delete()) {
            throw new IllegalStateException("Cannot delete " + s.folder);
        }
    }

    public synchronized void initialize(SecuritySession session, UserCredentials uc, PrivilegedModeSwitcher switcher)
        throws SecuritySessionContainerAdministratorException {
        if (session instanceof ActiveSession) {
            this.session = (ActiveSession)session;
        }
        // Only an empty identity map starts the bootstrap: the admin role is created with its
        // admin flag, replacing any role of that name, and then an identity from the credentials
        // with that role as its default.
        if (identities.isEmpty()) {
            createRole(ADMIN_ROLE, true);
            createIdentity(uc.getName(), uc.getPassword(), ADMIN_ROLE);
        }
    }

    public ActiveSession getSession() {
        return session;
    }

    private Subject identity(String user) throws NoSuchUserException {
        Subject s = find(identities, user);
        if (s == null) {
            throw new NoSuchUserException(user);
        }
        return s;
    }

    private Subject role(String role) throws NoSuchRoleException {
        Subject s = find(roles, role);
        if (s == null) {
            throw new NoSuchRoleException(role);
        }
        return s;
    }

    ///////////////////// identities

    /**
     * A switch without password is allowed only to a logged administrator.
     */
    public synchronized boolean login(String user) throws NoSuchUserException {
        Subject s = identity(user);
        // The calling thread must already have a logged identity whose role is an administrator;
        // the target's password is not checked, and a disabled target is refused.
        if (!s.enabled || logged.get() == null || !((Identity) logged.get()).getRole().isAdministrator()) {
            return false;
        }
        // On success, the thread's logged identity becomes the target user in place of the
        // administrator.
        logged.set(new com.ixnovia.security.impl.IdentityImpl(user, this));
        return true;
    }

    public synchronized boolean login(String user, String pass) throws NoSuchUserException {
        Subject s = identity(user);
        // A subject without a password accepts a null or empty password; otherwise the match is
        // exact and case-sensitive, so a stored abc refuses ABC.
        if (!s.enabled || !(s.password == null ? pass == null || "".equals(pass) : s.password.equals(pass))) {
            return false;
        }
        // The identity lives in a ThreadLocal, so only the calling thread is affected.
        logged.set(new com.ixnovia.security.impl.IdentityImpl(user, this));
        return true;
    }

    public synchronized void logoutIdentity() {
        logged.set(null);
    }

    public synchronized Identity getLoggedIdentity() {
        return (Identity) logged.get();
    }

    public synchronized void setLoggedIdentity(Identity ident) {
        logged.set(ident);
    }

    public synchronized Set getAllIdentities() {
        return new TreeSet(identities.keySet());
    }

    public synchronized boolean identityExists(String user) {
        // Checks the map only, without refreshing from disk.
        return identities.containsKey(user);
    }

    public synchronized void createIdentity(String user, String password, String defaultRole) {
        // An existing identity of the same name is replaced by this new record.
        Subject s = subject("users", user);
        s.password = password;
        // A null default role falls back to defaultDefaultRole, and the default role is also added
        // to the identity's roles.
        s.defaultRole = defaultRole != null ? defaultRole : defaultDefaultRole;
        s.roles.add(s.defaultRole);
        identities.put(user, s);
        save(s);
    }

    public synchronized void removeIdentity(String user) {
        drop((Subject)identities.remove(user));
    }

    public synchronized String getDefaultRole(String user) throws NoSuchUserException {
        return identity(user).defaultRole;
    }

    public synchronized void setDefaultRole(String user, String role) {
        // Unknown users are ignored without error, as in the other setters built on find.
        Subject s = find(identities, user);
        if (s != null) {
            s.defaultRole = role;
            // The new default role is added to the roles, and the old one stays among them.
            s.roles.add(role);
            save(s);
        }
    }

    public synchronized Set getIdentityRoles(String user) throws NoSuchUserException {
        return new TreeSet(identity(user).roles);
    }

    public synchronized void addRoleToIdentity(String user, String role) throws NoSuchRoleException, NoSuchUserException {
        // Looked up first only for its exception, so an unknown role fails before the user is
        // touched.
        role(role);
        Subject s = identity(user);
        s.roles.add(role);
        save(s);
    }

    public synchronized void removeRoleFromIdentity(String user, String role) throws NoSuchRoleException, NoSuchUserException {
        role(role);
        Subject s = identity(user);
        s.roles.remove(role);
        save(s);
    }

    public synchronized void setPassword(String user, String pass) throws NoSuchUserException {
        Subject s = identity(user);
        s.password = pass;
        save(s);
    }

    public synchronized boolean isIdentityEnabled(String user) throws NoSuchUserException {
        return identity(user).enabled;
    }

    public synchronized void setIdentityEnabled(String user, boolean enabled) {
        Subject s = find(identities, user);
        if (s != null) {
            s.enabled = enabled;
            save(s);
        }
    }

    public synchronized Properties getIdentityProperties(String user) throws NoSuchUserException {
        Properties p = new Properties();
        // Returns a copy, so changes to the result do not reach the subject.
        p.putAll(identity(user).properties);
        return p;
    }

    public synchronized void setIdentityProperties(String user, Properties props) throws NoSuchUserException {
        Subject s = identity(user);
        // The whole set is replaced by a copy of the argument.
        s.properties = new Properties();
        s.properties.putAll(props);
        save(s);
    }

    public synchronized String getIdentityProperty(String identName, String namespace, String key) {
        Subject s = find(identities, identName);
        return s == null ? null : (String)s.props.get(namespace + "#" + key);
    }

    public synchronized void setIdentityProperty(String identName, String namespace, String key, String value) {
        Subject s = find(identities, identName);
        if (s != null) {
            s.props.put(namespace + "#" + key, value);
            save(s);
        }
    }

    public synchronized Object getIdentityAnnotation(String user, String namespace) throws NoSuchUserException {
        // Annotations are held in memory only and never saved.
        return identity(user).annotations.get(namespace);
    }

    public synchronized void setIdentityAnnotation(String user, String namespace, Object annotation) throws NoSuchUserException {
        identity(user).annotations.put(namespace, annotation);
    }

    public synchronized String[] getIdentityAnnotationNamespaces(String user) throws NoSuchUserException {
        Set s = identity(user).annotations.keySet();
        return (String[])s.toArray(new String[s.size()]);
    }

    public synchronized Reader getIdentityPropsReader(String user, String namespace) throws NoSuchUserException {
        return propsReader(identity(user), namespace);
    }

    public synchronized Writer getIdentityPropsWriter(String user, String namespace) throws NoSuchUserException {
        return propsWriter(identity(user), namespace);
    }

    ///////////////////// roles

    public synchronized Set getAllRoles() {
        // a hash set: callers ask contains(null) for a record without an owner role
        return new HashSet(roles.keySet());
    }

    public synchronized void createRole(String role, boolean adminRole) {
        // Replaces any role of the same name; the new role starts with no supervised roles.
        Subject s = subject("roles", role);
        s.admin = adminRole;
        roles.put(role, s);
        save(s);
    }

    public synchronized void removeRole(String role) {
        // Identities that hold this role keep its name in their roles.
        drop((Subject)roles.remove(role));
    }

    public synchronized boolean isAdminRole(String role) throws NoSuchRoleException {
        return role(role).admin;
    }

    public synchronized void setAdminRole(String role, boolean admin) {
        Subject s = find(roles, role);
        if (s != null) {
            s.admin = admin;
            save(s);
        }
    }

    public synchronized boolean isRoleEnabled(String role) throws NoSuchRoleException {
        return role(role).enabled;
    }

    public synchronized void setRoleEnabled(String role, boolean enabled) {
        Subject s = find(roles, role);
        if (s != null) {
            s.enabled = enabled;
            save(s);
        }
    }

    public synchronized Set getSupervisedRoles(String role) throws NoSuchRoleException {
        return new TreeSet(role(role).roles);
    }

    public synchronized void addSupervisedRole(String role, String srole) {
        // An unknown role is ignored, while srole is added as given.
        Subject s = find(roles, role);
        if (s != null) {
            s.roles.add(srole);
            save(s);
        }
    }

    public synchronized void removeSupervisedRole(String role, String srole) {
        Subject s = find(roles, role);
        if (s != null) {
            s.roles.remove(srole);
            save(s);
        }
    }

    public synchronized String getDefaultDefaultRole() {
        return defaultDefaultRole;
    }

    public synchronized void setDefaultDefaultRole(String role) {
        // Kept in memory only; it applies to later createIdentity calls that pass a null default
        // role.
        defaultDefaultRole = role;
    }

    public synchronized String getRoleProperty(String roleName, String namespace, String key) {
        Subject s = find(roles, roleName);
        return s == null ? null : (String)s.props.get(namespace + "#" + key);
    }

    public synchronized void setRoleProperty(String roleName, String namespace, String key, String value) {
        Subject s = find(roles, roleName);
        if (s != null) {
            s.props.put(namespace + "#" + key, value);
            save(s);
        }
    }

    public synchronized Object getRoleAnnotation(String role, String namespace) throws NoSuchRoleException {
        return role(role).annotations.get(namespace);
    }

    public synchronized void setRoleAnnotation(String role, String namespace, Object annotation) throws NoSuchRoleException {
        role(role).annotations.put(namespace, annotation);
    }

    public synchronized String[] getRoleAnnotationNamespaces(String role) throws NoSuchRoleException {
        Set s = role(role).annotations.keySet();
        return (String[])s.toArray(new String[s.size()]);
    }

    public synchronized Reader getRolePropsReader(String role, String namespace) throws NoSuchRoleException {
        return propsReader(role(role), namespace);
    }

    public synchronized Writer getRolePropsWriter(String role, String namespace) throws NoSuchRoleException {
        return propsWriter(role(role), namespace);
    }

    /**
     * The properties of a namespace as the text of a properties file.
     */
    private Reader propsReader(Subject s, String namespace) {
        StringBuffer sb = new StringBuffer();
        // The lock is the administrator itself, which callers already hold, so taking it again is
        // reentrant.
        synchronized (this) {
            String prefix = namespace + "#";
            for (Iterator it = s.props.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry)it.next();
                String k = (String)e.getKey();
                if (k.startsWith(prefix)) {
                    // Each entry is stored through its own Properties so that keys and values get
                    // properties-file escaping.
                    Properties one = new Properties();
                    one.setProperty(k.substring(prefix.length()), (String)e.getValue());
                    StringWriter w = new StringWriter();
                    try {
                        one.store(w, null);
                    } catch (IOException ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                    String text = w.toString();
                    // store starts with a date comment line, which cutting after the first newline
                    // removes: ns#color=red under namespace ns gives color=red followed by a line
                    // end.
                    sb.append(text.substring(text.indexOf('\n') + 1));
                }
            }
        }
        // A snapshot: later changes to the properties do not show in this reader.
        return new StringReader(sb.toString());
    }

    /**
     * Text written as a properties file replaces the properties of the namespace when closed.
     */
    private Writer propsWriter(final Subject s, final String namespace) {
        return new StringWriter() {
            // Nothing changes until close: a writer that is never closed leaves the properties as
            // they were, and each close applies the text again.
            public void close() throws IOException {
                Properties p = new Properties();
                // Parsed before the lock is taken; a malformed escape throws from load and leaves
                // the properties unchanged.
                p.load(new StringReader(toString()));
                synchronized (DefaultRepositoryAdministrator.this) {
                    String prefix = namespace + "#";
                    // The namespace's old keys are removed first, so keys missing from the text
                    // are deleted.
                    for (Iterator it = s.props.keySet().iterator(); it.hasNext();) {
                        if (((String)it.next()).startsWith(prefix)) {
                            it.remove();
                        }
                    }
                    for (Iterator it = p.keySet().iterator(); it.hasNext();) {
                        String k = (String)it.next();
                        s.props.put(prefix + k, p.getProperty(k));
                    }
                    save(s);
                }
            }
        };
    }

    ///////////////////// namespaces: those the annotations of identities and roles use

    private synchronized Set namespaces() {
        // Only annotation namespaces count, gathered from all identities and roles into a sorted
        // set; namespaces used only in properties are not included.
        Set s = new TreeSet();
        for (Iterator it = identities.values().iterator(); it.hasNext();) {
            s.addAll(((Subject)it.next()).annotations.keySet());
        }
        for (Iterator it = roles.values().iterator(); it.hasNext();) {
            s.addAll(((Subject)it.next()).annotations.keySet());
        }
        return s;
    }

    public String[] getNamespaces() {
        Set s = namespaces();
        return (String[])s.toArray(new String[s.size()]);
    }

    public NamespaceRegister getNamespaceRegister(final String id) {
        // An unknown namespace gives null rather than an exception.
        if (!namespaces().contains(id)) {
            return null;
        }
        return new NamespaceRegister() {
            public String getId() {
                return id;
            }
        };
    }

    public NamespaceRegister[] getNamespaceRegistries() {
        String[] ns = getNamespaces();
        NamespaceRegister[] ret = new NamespaceRegister[ns.length];
        for (int i = 0; i < ns.length; i++) {
            ret[i] = getNamespaceRegister(ns[i]);
        }
        return ret;
    }

    public NamespaceRegister getDefaultNamespaceRegister() {
        String[] ns = getNamespaces();
        // The first namespace in sorted order, or null when there are no annotations.
        return ns.length == 0 ? null : getNamespaceRegister(ns[0]);
    }

    /**
     * Drops the annotations of the namespace from all identities and roles.
     */
    public synchronized void unregisterNamespace(String ns) throws NoSuchNamespaceException {
        if (!namespaces().contains(ns)) {
            throw new NoSuchNamespaceException(ns);
        }
        // Annotations live only in memory, so nothing is saved.
        for (Iterator it = identities.values().iterator(); it.hasNext();) {
            ((Subject)it.next()).annotations.remove(ns);
        }
        for (Iterator it = roles.values().iterator(); it.hasNext();) {
            ((Subject)it.next()).annotations.remove(ns);
        }
    }

    /**
     * The alias of a namespace is its last dot-separated part.
     */
    public String getAliasForNamespace(String ns) throws NoSuchNamespaceException {
        if (!namespaces().contains(ns)) {
            throw new NoSuchNamespaceException(ns);
        }
        // The alias is the text after the last dot, so a.b.c gives c, and a name without dots is
        // its own alias.
        return ns.substring(ns.lastIndexOf('.') + 1);
    }

    public String getNamespaceForAlias(String alias) throws NoSuchNamespaceAliasException {
        // Searched in sorted order, so when two namespaces share an alias, as x.c and y.c do, x.c
        // is returned.
        for (Iterator it = namespaces().iterator(); it.hasNext();) {
            String ns = (String)it.next();
            if (ns.substring(ns.lastIndexOf('.') + 1).equals(alias)) {
                return ns;
            }
        }
        throw new NoSuchNamespaceAliasException(alias);
    }

    ///////////////////// activities

    public synchronized boolean hasActivityRegistered(String id) {
        return activities.containsKey(id);
    }

    public synchronized void registerFormalActivity(final String id, final String name, final String description) {
        // Registering an id again replaces its activity while keeping its first position in the
        // map's order.
        activities.put(id, new Activity() {
            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getDescription() {
                return description;
            }
        });
    }

    public synchronized void unregisterActivity(String id) throws NoSuchActivityException {
        if (activities.remove(id) == null) {
            throw new NoSuchActivityException(id);
        }
    }

    public synchronized Activity[] getRegisteredActivities() {
        return (Activity[])activities.values().toArray(new Activity[activities.size()]);
    }

    public Registry[] getActivityRegistries() {
        return new Registry[] {activityRegistry};
    }

    public Registry getActivityRegistry(String id) throws NoSuchActivityException {
        // Only this one registry id is known.
        if (!ACTIVITY_REGISTRY.equals(id)) {
            throw new NoSuchActivityException("No activity registry " + id);
        }
        return activityRegistry;
    }

    public synchronized Activity getActivity(String id, Active active) throws NoSuchActivityException {
        // The active is not consulted, so the same activity is returned for any target.
        Activity a = (Activity)activities.get(id);
        if (a == null) {
            throw new NoSuchActivityException(id);
        }
        return a;
    }

    ///////////////////// models

    public Registry[] getModelRegistries() {
        return new Registry[] {models};
    }

    public Registry getModelRegistry(String registryId) throws NoSuchActivityException {
        if (!UMLModelRegistry.ID.equals(registryId)) {
            throw new NoSuchActivityException("No model registry " + registryId);
        }
        return models;
    }

    public synchronized boolean hasModelRegistered(String id) {
        // A model counts as registered when it is not hidden here and the registry reports the id
        // as valid; a positive answer also records the id for getModels.
        if (unregisteredModels.contains(id) || !models.isItemValid(id)) {
            return false;
        }
        knownModels.add(id);
        return true;
    }

    public synchronized void unregisterModel(String smmid) throws StateMachineRegistryException, NoSuchModelExeption {
        // Unregistering only hides the id here; hasModelRegistered is false afterwards, so a
        // second call throws NoSuchModelExeption.
        if (!hasModelRegistered(smmid)) {
            throw new NoSuchModelExeption(smmid);
        }
        unregisteredModels.add(smmid);
        knownModels.remove(smmid);
    }

    public synchronized StateMachine getModel(String smmid) throws StateMachineRegistryException, NoSuchModelExeption {
        if (unregisteredModels.contains(smmid)) {
            throw new NoSuchModelExeption(smmid);
        }
        // The id is recorded as known only after the registry returns the model, so a failure
        // leaves knownModels unchanged.
        StateMachine m = models.getModel(smmid);
        knownModels.add(smmid);
        return m;
    }

    /**
     * The models found registered so far (the registry itself does not list them).
     */
    public synchronized String[] getModels() throws StateMachineRegistryException {
        // Hidden ids are dropped before copying, and the array comes out in sorted order.
        knownModels.removeAll(unregisteredModels);
        return (String[])knownModels.toArray(new String[knownModels.size()]);
    }

    ///////////////////// modes

    public synchronized void setConcurrentMode(boolean flag) {
        concurrent = flag;
    }

    public synchronized boolean getConcurrentMode() {
        return concurrent;
    }

    public boolean isSecurityForced() {
        return securityForced;
    }
}
