package com.ixnovia.repository.impl;

import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.util.RepositoryDocumentFilter;

import java.util.Properties;

/**
 * Configuration bean of a {@link SyncManager}: the link to the repository synchronized with, the
 * filter of the documents loaded from it, and whether and for which documents changes are written
 * through to it.
 */
public class SyncManagerConfig extends DefaultListenerConfigurator {

    private DocumentLink syncLink;
    private boolean writeThrough;
    private RepositoryDocumentFilter filter = new AllowFilter();
    private RepositoryDocumentFilter throughFilter = new AllowFilter();

    public DocumentLink getSyncLink() {
        return syncLink;
    }

    public void setSyncLink(DocumentLink syncLink) {
        this.syncLink = syncLink;
    }

    public boolean isWriteThrough() {
        return writeThrough;
    }

    public void setWriteThrough(boolean writeThrough) {
        this.writeThrough = writeThrough;
    }

    public RepositoryDocumentFilter getFilter() {
        return filter;
    }

    /**
     * Only the linked documents this filter accepts are loaded.
     */
    public void setFilter(RepositoryDocumentFilter filter) {
        this.filter = filter;
    }

    public RepositoryDocumentFilter getThroughFilter() {
        return throughFilter;
    }

    /**
     * With write-through on, only changes of documents this filter accepts are written through.
     */
    public void setThroughFilter(RepositoryDocumentFilter throughFilter) {
        this.throughFilter = throughFilter;
    }

    protected Properties getSettings() {
        Properties p = super.getSettings();
        p.setProperty("syncLink", String.valueOf(syncLink == null ? null : syncLink.getId()));
        p.setProperty("writeThrough", String.valueOf(writeThrough));
        p.setProperty("filter", filter.getClass().getName());
        p.setProperty("throughFilter", throughFilter.getClass().getName());
        return p;
    }
}
