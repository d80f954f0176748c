package com.ixnovia.repository.impl;

import com.ixnovia.repository.ListenerConfigurator;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.impl.memory.MemoryRepositoryConfiguration;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.util.Log;

import com.ixnovia.security.SecurityException;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Session listener that keeps a repository (the memory repository) in sync with a linked one. At
 * start it loads the linked documents its filter accepts; with write-through on, every document
 * created, written or deleted in the session is created, written or deleted in the linked
 * repository as well, when the through-filter accepts it.
 */
public class SyncManager {

    private final RepositoryHandler session;
    private final SyncManagerConfig config;
    private final RepositoryHandler linked;
    private final String base;
    private boolean loading;

    /**
     * Opens the linked session with the credentials of the session's configuration and loads it.
     */
    public SyncManager(RepositoryHandler session, ListenerConfigurator config) throws IOException {
        this.session = session;
        this.config = (SyncManagerConfig)config;
        UserCredentials uc = null;
        if (session instanceof AbstractRepositoryHandler
            && ((AbstractRepositoryHandler)session).getConfiguration() instanceof MemoryRepositoryConfiguration) {
            uc = ((MemoryRepositoryConfiguration)((AbstractRepositoryHandler)session).getConfiguration()).getCredentials();
        }
        try {
            linked = this.config.getSyncLink().createSession(null, uc);
        } catch (NoSuchUserException e) {
            throw new SecurityException(e.getMessage(), e);
        } catch (NoSuchRoleException e) {
            throw new SecurityException(e.getMessage(), e);
        }
        boolean ok = false;
        try {
            String b = linked.getCurrentDocument().getPath();
            base = b.endsWith("/") ? b.substring(0, b.length() - 1) : b;
            getRefresher().refresh(session.getRootFolder(), true);
            ok = true;
        } finally {
            if (!ok) {
                linked.close();
            }
        }
    }

    private String linkedPath(RepositoryDocument doc) {
        return "/".equals(doc.getPath()) ? (base.length() == 0 ? "/" : base) : base + doc.getPath();
    }

    private boolean passes(RepositoryDocument doc) {
        return !loading && config.isWriteThrough() && config.getThroughFilter().accept(doc);
    }

    public void created(RepositoryDocument doc) throws IOException {
        if (!passes(doc)) {
            return;
        }
        if (doc instanceof RepositoryFolder) {
            linked.createFolder(linkedPath(doc), true);
        } else {
            linked.createDocument(linkedPath(doc));
        }
    }

    public void written(RepositoryDocument doc) throws IOException {
        if (!passes(doc)) {
            return;
        }
        RepositoryDocument ld = linked.getDocument(linkedPath(doc));
        if (ld == null) {
            ld = linked.createDocument(linkedPath(doc));
        }
        ld.copyContent(doc);
    }

    public void deleted(RepositoryDocument doc) throws IOException {
        if (!passes(doc)) {
            return;
        }
        RepositoryDocument ld = linked.getDocument(linkedPath(doc));
        if (ld != null) {
            linked.deleteDocument(ld);
        }
    }

    public void close() {
        linked.close();
    }

    public Refresher getRefresher() {
        return new Refresher();
    }

    /**
     * Loads documents of the session again from the linked repository.
     */
    public class Refresher {

        /**
         * Copies the linked content of the document into the session. For a folder, the linked
         * children the filter accepts are created in the session where missing, and with
         * recursive set they are refreshed too.
         */
        public void refresh(RepositoryDocument doc, boolean recursive) throws IOException {
            synchronized (SyncManager.this) {
                boolean was = loading;
                loading = true;
                try {
                    copy(linked.getDocument(linkedPath(doc)), doc, recursive);
                } finally {
                    loading = was;
                }
            }
        }

        private void copy(RepositoryDocument from, RepositoryDocument to, boolean recursive) throws IOException {
            if (from == null) {
                Log.warn("Document " + to.getPath() + " is not in the linked repository");
                return;
            }
            if (!(from instanceof RepositoryFolder)) {
                byte[] bytes = from.getBytes();
                OutputStream out = to.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
                return;
            }
            RepositoryDocument[] children = ((RepositoryFolder)from).getDocuments();
            RepositoryFolder folder = (RepositoryFolder)to;
            for (int i = 0; i < children.length; i++) {
                if (!config.getFilter().accept(children[i])) {
                    continue;
                }
                RepositoryDocument mine = folder.getDocument(children[i].getName());
                boolean created = mine == null;
                if (created) {
                    mine = children[i] instanceof RepositoryFolder
                        ? (RepositoryDocument)folder.createFolder(children[i].getName())
                        : folder.createDocument(children[i].getName());
                }
                if (created || recursive) {
                    copy(children[i], mine, recursive);
                }
            }
        }
    }
}
