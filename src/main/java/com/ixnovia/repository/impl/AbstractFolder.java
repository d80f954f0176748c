/*
 * Resolves relative paths and implements folder operations over four template methods that a
 * concrete folder supplies. A path is split into segments, and the folder walks them by looking up
 * children by name in getDocumentsInternal. Creating a document or folder first finds or makes the
 * parent folders through parentFolder, then asks the last parent to add the child with a
 * LazyConfiguration holding its full path. Deleting checks that the document is a direct child,
 * and visiting hands each child to its accept.
 */
package com.ixnovia.repository.impl;

import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryDocumentConfiguration;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.RepositoryVisitor;
import com.ixnovia.statemachine.StateMachineException;

import java.io.IOException;

/**
 * Base of repository folders. Relative paths are resolved here, one segment at a time, over the
 * template methods a subclass implements: getDocumentsInternal lists the children,
 * createDocumentInternal and createFolderInternal add a child, deleteDocumentInternal removes one.
 */
public abstract class AbstractFolder extends AbstractDocument implements RepositoryFolder {

    protected AbstractFolder() {
    }

    protected AbstractFolder(RepositoryHandler handler, LazyConfiguration config)
        throws StateMachineException, NoSuchActivityException {
        super(handler, config);
    }

    protected abstract RepositoryDocument[] getDocumentsInternal() throws IOException;

    protected abstract RepositoryDocument createDocumentInternal(String name,
                                                                 RepositoryDocumentConfiguration config)
        throws IOException;

    protected abstract RepositoryFolder createFolderInternal(String name,
                                                             RepositoryDocumentConfiguration config)
        throws IOException;

    protected abstract void deleteDocumentInternal(RepositoryDocument doc) throws IOException;

    public RepositoryDocument[] getDocuments() throws IOException {
        return getDocumentsInternal();
    }

    /**
     * The direct child of the given name, null if there is none.
     */
    protected RepositoryDocument getChild(String name) throws IOException {
        // A linear scan that returns the first child whose name matches.
        RepositoryDocument[] docs = getDocumentsInternal();
        for (int i = 0; i < docs.length; i++) {
            if (name.equals(docs[i].getName())) {
                return docs[i];
            }
        }
        return null;
    }

    public RepositoryDocument getDocument(String relativePath) throws IOException {
        // Empty and "." segments are dropped, so "", "/" and "./" return this folder itself.
        String[] segs = split(relativePath);
        RepositoryDocument doc = this;
        for (int i = 0; i < segs.length; i++) {
            // A folder that is not an AbstractFolder gets the rest of the path joined back: at "a"
            // in "a/b/c" it is asked for "b/c".
            if (!(doc instanceof AbstractFolder)) {
                if (!(doc instanceof RepositoryFolder)) {
                    return null;
                }
                return ((RepositoryFolder)doc).getDocument(join(segs, i));
            }
            doc = ((AbstractFolder)doc).getChild(segs[i]);
            // A missing segment anywhere on the path gives null, not an exception.
            if (doc == null) {
                return null;
            }
        }
        return doc;
    }

    public RepositoryDocument createDocument(String relativePath)
        throws IllegalArgumentException, IOException {
        return createDocument(relativePath, false);
    }

    /**
     * An existing document under the path is returned as it is; an existing folder there is an
     * error.
     */
    public RepositoryDocument createDocument(String relativePath, boolean createParents)
        throws IllegalArgumentException, IOException {
        String[] segs = split(relativePath);
        // A path with no segments has no name to create.
        if (segs.length == 0) {
            throw new IllegalArgumentException("Empty document name");
        }
        // Without createParents, a missing folder on the way raises an IOException.
        AbstractFolder parent = parentFolder(segs, createParents);
        String name = segs[segs.length - 1];
        RepositoryDocument doc = parent.getChild(name);
        if (doc instanceof RepositoryFolder) {
            throw new IllegalArgumentException(doc.getPath() + " is a folder");
        }
        if (doc != null) {
            return doc;
        }
        // The document's configuration gets its full path and false, whereas folders get true.
        return parent.createDocumentInternal(name, new LazyConfiguration(null, parent.childPath(name), false));
    }

    /**
     * Missing folders on the path are created; an existing folder is returned as it is.
     */
    public RepositoryFolder createFolder(String relativePath) throws IllegalArgumentException, IOException {
        String[] segs = split(relativePath);
        if (segs.length == 0) {
            // An empty path names this folder.
            return this;
        }
        // Parent folders are always created here, unlike in createDocument.
        AbstractFolder parent = parentFolder(segs, true);
        String name = segs[segs.length - 1];
        RepositoryDocument doc = parent.getChild(name);
        if (doc instanceof RepositoryFolder) {
            return (RepositoryFolder)doc;
        }
        if (doc != null) {
            throw new IllegalArgumentException(doc.getPath() + " is not a folder");
        }
        // The new folder's configuration holds its full path, for example "/defs" + "desks" gives
        // "/defs/desks".
        return parent.createFolderInternal(name, new LazyConfiguration(null, parent.childPath(name), true));
    }

    /**
     * The document must be a direct child of this folder.
     */
    public void deleteDocument(RepositoryDocument doc) throws IllegalArgumentException, IOException {
        // Membership is checked by name only, so a different document with the same name passes.
        if (getChild(doc.getName()) == null) {
            throw new IllegalArgumentException(doc.getPath() + " is not in " + getPath());
        }
        deleteDocumentInternal(doc);
    }

    public void deleteDocuments() throws IOException {
        // The child list is taken once, and each child goes through deleteDocument and its name
        // check.
        RepositoryDocument[] docs = getDocumentsInternal();
        for (int i = 0; i < docs.length; i++) {
            deleteDocument(docs[i]);
        }
    }

    public void acceptChildren(RepositoryVisitor visitor, Object data) {
        RepositoryDocument[] docs;
        try {
            docs = getDocumentsInternal();
        } catch (IOException e) {
            // acceptChildren declares no checked exception, so a failed listing becomes an
            // IllegalStateException.
            throw new IllegalStateException(e.toString());
        }
        for (int i = 0; i < docs.length; i++) {
            docs[i].accept(visitor, data);
        }
    }

    protected String childPath(String name) {
        String p = getPath();
        // The root path "/" already ends in a slash: childPath("a") gives "/a", not "//a".
        return (p.endsWith("/") ? p : p + "/") + name;
    }

    private AbstractFolder parentFolder(String[] segs, boolean createParents) throws IOException {
        AbstractFolder f = this;
        // Every segment except the last must be a folder; the last one is the child to create.
        for (int i = 0; i < segs.length - 1; i++) {
            RepositoryDocument d = f.getChild(segs[i]);
            if (d == null) {
                if (!createParents) {
                    throw new IOException("No folder " + f.childPath(segs[i]));
                }
                d = f.createFolderInternal(segs[i], new LazyConfiguration(null, f.childPath(segs[i]), true));
            }
            // Only an AbstractFolder can be walked here, so a document, or a folder of another
            // type, on the way raises an IOException.
            if (!(d instanceof AbstractFolder)) {
                throw new IOException(d.getPath() + " is not a folder");
            }
            f = (AbstractFolder)d;
        }
        return f;
    }

    static String[] split(String path) {
        java.util.List l = new java.util.ArrayList();
        // StringTokenizer skips empty tokens, so "//a/./b/" gives ["a", "b"]; a null path counts
        // as empty.
        java.util.StringTokenizer st = new java.util.StringTokenizer(path == null ? "" : path, "/");
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            if (!".".equals(s)) {
                l.add(s);
            }
        }
        return (String[])l.toArray(new String[l.size()]);
    }

    private static String join(String[] segs, int from) {
        // Joins segments from the given index with "/", with no leading slash, so the result stays
        // relative.
        StringBuffer sb = new StringBuffer();
        for (int i = from; i < segs.length; i++) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(segs[i]);
        }
        return sb.toString();
    }
}
