/*
 * Maps repository paths such as "/docs/a.txt" onto files under the mount folder and keeps one
 * document object per path. getRootFolder, folder listings, the create methods and parentOf all
 * obtain objects through node, which picks LocalFolder or LocalDocument from the file on first
 * request and afterwards returns the cached object. Deleting and renaming go through forget, which
 * drops the path and every cached path below it, so the next lookup rebuilds those objects from
 * the file system. The static administrator map is not per handler: every handler in the class
 * loader reads and fills it.
 */
package com.ixnovia.repository.impl.local;

import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.repository.DocumentLink;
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
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.statemachine.StateMachineException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Repository kept on the file system: each document is a file and each folder a folder under the
 * mounting point of the configuration; the session creates the listeners the configuration
 * names. Document objects are kept per path for the session, so their annotations and state
 * machine configuration last as long as the session does. A repository whose mounting point
 * holds a system folder keeps its identities and roles there, and all its sessions share its
 * administrator; any other has one administrator per session, in memory.
 */
public class LocalRepositoryHandler extends AbstractRepositoryHandler {

    /**
     * Administrators keyed by the absolute File of a system folder; administrator() reads and
     * fills it while holding the class lock.
     */
    private static final Map administrators = new HashMap();

    /**
     * Root folder on disk; fileOf resolves every repository path against it.
     */
    private final File mount;
    /**
     * Document objects keyed by repository path ("/" for the root); node and forget use it under
     * this handler's lock.
     */
    private final Map nodes = new HashMap();
    private LocalFolder root;

    public LocalRepositoryHandler(RepositoryConfiguration config) {
        // The administrator is chosen before the mount folder is checked or created, so a shared
        // administrator needs a system folder that already exists; otherwise this session gets its
        // own in-memory one.
        super(config, administrator(((LocalRepositoryConfiguration)config).getMountingPoint()));
        mount = new File(((LocalRepositoryConfiguration)config).getMountingPoint());
        // Accepts an existing folder or one mkdirs can create, parents included; a mounting point
        // naming an existing plain file fails here.
        if (!mount.isDirectory() && !mount.mkdirs()) {
            throw new IllegalArgumentException("Cannot mount the repository on " + mount);
        }
        DefaultListenerConfiguration[] ls = ((LocalRepositoryConfiguration)config).getListenerConfigurations();
        // Listeners are created in the configuration's order.
        for (int i = 0; i < ls.length; i++) {
            createListener(ls[i]);
        }
    }

    /**
     * The administrator of the repository mounted on the folder.
     */
    public static synchronized DefaultRepositoryAdministrator administrator(String mountingPoint) {
        // Made absolute so that relative and absolute spellings of one mounting point share an
        // administrator: "repo" with working directory "/data" keys on "/data/repo/system", like
        // "/data/repo" does.
        File system = new File(new File(mountingPoint).getAbsoluteFile(), "system");
        if (!system.isDirectory()) {
            // Without a system folder every call returns a new, uncached administrator, so two
            // sessions on the same mount keep separate identities.
            return new DefaultRepositoryAdministrator(false);
        }
        DefaultRepositoryAdministrator a = (DefaultRepositoryAdministrator)administrators.get(system);
        if (a == null) {
            // Created once per system folder and cached; later sessions on that folder get this
            // same instance.
            a = new DefaultRepositoryAdministrator(false, system);
            administrators.put(system, a);
        }
        return a;
    }

    /**
     * Opens a session, logged in with the default credentials, on the repository mounted on the
     * given file system folder.
     */
    public static RepositoryHandler newHandler(String fsPath) {
        LocalRepositoryHandler h = new LocalRepositoryHandler(new DefaultLocalRepositoryConfiguration(fsPath));
        try {
            // The cast selects the login overload taking UserCredentials; a NoSuchUserException is
            // rethrown unchecked, since this method declares no checked exception.
            h.login((com.ixnovia.security.UserCredentials)null);
        } catch (NoSuchUserException e) {
            throw new IllegalStateException(e.toString());
        }
        return h;
    }

    public synchronized RepositoryFolder getRootFolder() {
        // Built through node, so it is also the cached entry for "/" that parentOf returns for
        // top-level paths.
        if (root == null) {
            root = (LocalFolder)node("/", mount);
        }
        return root;
    }

    /**
     * The document object of the path, made on first use.
     */
    synchronized AbstractDocument node(String path, File file) {
        // A cached object is returned even if its file has since changed kind or vanished on disk;
        // only forget clears it.
        AbstractDocument d = (AbstractDocument)nodes.get(path);
        if (d == null) {
            try {
                // The directory test happens only here: a path missing on disk becomes a
                // LocalDocument, and that kind stays until the path is forgotten.
                LazyConfiguration c = new LazyConfiguration(null, path, file.isDirectory());
                d = file.isDirectory() ? (AbstractDocument)new LocalFolder(this, c, file)
                                       : (AbstractDocument)new LocalDocument(this, c, file);
            } catch (StateMachineException e) {
                // Construction failures are turned unchecked and nothing is cached for the path.
                throw new IllegalStateException(e.toString());
            } catch (NoSuchActivityException e) {
                throw new IllegalStateException(e.toString());
            }
            nodes.put(path, d);
        }
        return d;
    }

    /**
     * Drops the objects of the path and of everything under it.
     */
    synchronized void forget(String path) {
        for (Iterator it = nodes.keySet().iterator(); it.hasNext();) {
            String p = (String)it.next();
            // The "/" suffix spares siblings that share a prefix: forgetting "/a" drops "/a" and
            // "/a/x" but keeps "/ab".
            if (p.equals(path) || p.startsWith(path + "/")) {
                it.remove();
            }
        }
    }

    File fileOf(String path) {
        // Drops the leading character and resolves the rest under mount, e.g. "/docs/a.txt"
        // becomes mount/docs/a.txt; paths must start with "/".
        return "/".equals(path) ? mount : new File(mount, path.substring(1));
    }

    RepositoryFolder parentOf(String path) {
        if ("/".equals(path)) {
            return null;
        }
        // Cuts at the last "/": "/docs/a.txt" gives "/docs", while "/a.txt" gives the empty
        // string, mapped to "/" below.
        String pp = path.substring(0, path.lastIndexOf('/'));
        if (pp.length() == 0) {
            pp = "/";
        }
        // Fetched through the cache, so it is the object the listing returned, or a fresh one if
        // the path was forgotten.
        return (RepositoryFolder)node(pp, fileOf(pp));
    }

    static class LocalFolder extends AbstractFolder {

        /**
         * Fixed at construction; a rename does not update it but drops this object from the cache
         * instead.
         */
        private final File dir;

        LocalFolder(LocalRepositoryHandler h, LazyConfiguration c, File dir)
            throws StateMachineException, NoSuchActivityException {
            super(h, c);
            this.dir = dir;
        }

        private LocalRepositoryHandler local() {
            return (LocalRepositoryHandler)handler;
        }

        protected RepositoryDocument[] getDocumentsInternal() throws IOException {
            // listFiles gives null when dir is not a readable folder, e.g. deleted behind the
            // session; that becomes an IOException, not an empty listing.
            File[] files = dir.listFiles();
            if (files == null) {
                throw new IOException("Cannot list " + dir);
            }
            // Sorting by pathname gives a name-ordered listing, and each child comes from the
            // cache, so repeated listings return the same objects.
            Arrays.sort(files);
            RepositoryDocument[] ret = new RepositoryDocument[files.length];
            for (int i = 0; i < files.length; i++) {
                ret[i] = local().node(childPath(files[i].getName()), files[i]);
            }
            return ret;
        }

        protected RepositoryDocument createDocumentInternal(String name, RepositoryDocumentConfiguration config)
            throws IOException {
            File f = new File(dir, name);
            // An existing plain file of that name is accepted and its object returned; an existing
            // folder of that name fails, since both tests then give false.
            if (!f.createNewFile() && !f.isFile()) {
                throw new IOException("Cannot create " + f);
            }
            return local().node(childPath(name), f);
        }

        protected RepositoryFolder createFolderInternal(String name, RepositoryDocumentConfiguration config)
            throws IOException {
            File f = new File(dir, name);
            // An existing folder of that name is reused; a plain file of that name fails, since
            // mkdir and isDirectory both give false.
            if (!f.mkdir() && !f.isDirectory()) {
                throw new IOException("Cannot create " + f);
            }
            return (RepositoryFolder)local().node(childPath(name), f);
        }

        protected void deleteDocumentInternal(RepositoryDocument doc) throws IOException {
            // Resolved from the document's name under this folder rather than through fileOf.
            File f = new File(dir, doc.getName());
            // Children go first because File.delete removes only empty folders.
            delete(f);
            // Reached only when the disk delete succeeded; a failed delete leaves the cached
            // objects in place.
            local().forget(doc.getPath());
        }

        private static void delete(File f) throws IOException {
            // listFiles gives null for a plain file, so a document is deleted at once and a folder
            // depth-first.
            File[] children = f.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    delete(children[i]);
                }
            }
            // The first entry that cannot be deleted stops the walk, with its path in the message.
            if (!f.delete()) {
                throw new IOException("Cannot delete " + f);
            }
        }

        public void setName(String name) throws IOException {
            rename(local(), this, dir, name);
        }

        public RepositoryFolder getParentDocument() throws IllegalStateException, IOException {
            // Derived from the path rather than a stored parent, so it goes through the handler's
            // cache.
            return local().parentOf(getPath());
        }

        public DocumentLink createDocumentLink() {
            return new ConfigurationLink(this);
        }

        public String getURL() {
            return url(dir);
        }

        public InputStream getInputStream() throws IOException {
            // Folders have no content; both stream methods throw.
            throw new IOException(getPath() + " is a folder");
        }

        public OutputStream getOutputStream(boolean append) throws IOException {
            throw new IOException(getPath() + " is a folder");
        }

        public Date getModificationDate() {
            return new Date(dir.lastModified());
        }
    }

    static class LocalDocument extends AbstractDocument {

        private final File file;

        LocalDocument(LocalRepositoryHandler h, LazyConfiguration c, File file)
            throws StateMachineException, NoSuchActivityException {
            super(h, c);
            this.file = file;
        }

        private LocalRepositoryHandler local() {
            return (LocalRepositoryHandler)handler;
        }

        public void setName(String name) throws IOException {
            rename(local(), this, file, name);
        }

        public RepositoryFolder getParentDocument() throws IllegalStateException, IOException {
            return local().parentOf(getPath());
        }

        public DocumentLink createDocumentLink() {
            return new ConfigurationLink(this);
        }

        public String getURL() {
            return url(file);
        }

        public InputStream getInputStream() throws IOException {
            // Each call opens a new stream on the file; the caller must close it.
            return new FileInputStream(file);
        }

        public OutputStream getOutputStream(boolean append) throws IOException {
            // With append false the file is truncated on open; with true, writing starts at its
            // current end.
            return new FileOutputStream(file, append);
        }

        public Date getModificationDate() {
            // lastModified gives 0 for a missing file, so that case yields the epoch date.
            return new Date(file.lastModified());
        }
    }

    /**
     * Renames the file; the session's objects of the old path are dropped, so the document is
     * found again under the new name.
     */
    static void rename(LocalRepositoryHandler h, RepositoryDocument doc, File f, String name) throws IOException {
        // A "/" would move the file into another folder, so such names are refused.
        if (name.indexOf('/') >= 0) {
            throw new IOException("Bad name " + name);
        }
        // The target stays in the same parent folder; renameTo reports failure only by returning
        // false, turned here into an IOException.
        if (!f.renameTo(new File(f.getParentFile(), name))) {
            throw new IOException("Cannot rename " + f + " to " + name);
        }
        // Forgetting the old path drops the cached objects below it too, so they are rebuilt under
        // the new path on the next lookup.
        h.forget(doc.getPath());
    }

    static String url(File f) {
        try {
            // MalformedURLException is rethrown unchecked so callers need not declare it.
            return f.toURI().toURL().toString();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
