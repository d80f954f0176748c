package com.ixnovia.repository.impl;

import com.ixnovia.repository.RepositoryDocumentConfiguration;
import com.ixnovia.security.SecuritySubjectConfiguration;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Configuration of a repository document that is known at first only by its path and kind. The
 * configuration it stands for (the delegate) is the one passed in, or, when none is passed, a
 * plain configuration created on first use with the path as its id. All calls go to the delegate.
 */
public class LazyConfiguration implements RepositoryDocumentConfiguration, Serializable {

    private SecuritySubjectConfiguration delegate;
    private final String path;
    private final boolean folder;

    /**
     * @param delegate the configuration to wrap (a SecuritySubjectConfiguration), or null
     * @param path path of the document
     * @param folder whether the document is a folder
     */
    public LazyConfiguration(Object delegate, String path, boolean folder) {
        this.delegate = (SecuritySubjectConfiguration)delegate;
        this.path = path;
        this.folder = folder;
    }

    public synchronized SecuritySubjectConfiguration getDelegate() {
        if (delegate == null) {
            delegate = new PlainConfiguration(path);
        }
        return delegate;
    }

    public String getPath() {
        return path;
    }

    public boolean isFolder() {
        return folder;
    }

    public Object getId() {
        return getDelegate().getId();
    }

    public void setId(Object id) {
        getDelegate().setId(id);
    }

    public void setLinkClass(Class linkClass) {
        getDelegate().setLinkClass(linkClass);
    }

    public void setAdministratorClass(Class administratorClass) {
        getDelegate().setAdministratorClass(administratorClass);
    }

    public String getModelId() {
        return getDelegate().getModelId();
    }

    public void setModelId(String modelId) {
        getDelegate().setModelId(modelId);
    }

    public Map getMetastates() {
        return getDelegate().getMetastates();
    }

    public void setMetastates(Map metastates) {
        getDelegate().setMetastates(metastates);
    }

    public String getStatesBundlePrefix() {
        return getDelegate().getStatesBundlePrefix();
    }

    public void setStatesBundlePrefix(String prefix) {
        getDelegate().setStatesBundlePrefix(prefix);
    }

    public String getBundleName() {
        return getDelegate().getBundleName();
    }

    public void setBundleName(String bundleName) {
        getDelegate().setBundleName(bundleName);
    }

    /**
     * The copy wraps a copy of the delegate.
     */
    public Object clone() {
        return new LazyConfiguration(getDelegate().clone(), path, folder);
    }

    /**
     * Configuration holding its values itself; the default delegate.
     */
    static class PlainConfiguration implements SecuritySubjectConfiguration, Serializable {

        Object id;
        String modelId;
        Map metastates;
        String statesBundlePrefix;
        String bundleName;
        Class linkClass;
        Class administratorClass;

        PlainConfiguration(Object id) {
            this.id = id;
        }

        public Object getId() {
            return id;
        }

        public void setId(Object id) {
            this.id = id;
        }

        public void setLinkClass(Class linkClass) {
            this.linkClass = linkClass;
        }

        public void setAdministratorClass(Class administratorClass) {
            this.administratorClass = administratorClass;
        }

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public Map getMetastates() {
            return metastates;
        }

        public void setMetastates(Map metastates) {
            this.metastates = metastates;
        }

        public String getStatesBundlePrefix() {
            return statesBundlePrefix;
        }

        public void setStatesBundlePrefix(String prefix) {
            this.statesBundlePrefix = prefix;
        }

        public String getBundleName() {
            return bundleName;
        }

        public void setBundleName(String bundleName) {
            this.bundleName = bundleName;
        }

        public Object clone() {
            PlainConfiguration c = new PlainConfiguration(id);
            c.modelId = modelId;
            c.metastates = metastates == null ? null : new HashMap(metastates);
            c.statesBundlePrefix = statesBundlePrefix;
            c.bundleName = bundleName;
            c.linkClass = linkClass;
            c.administratorClass = administratorClass;
            return c;
        }
    }
}
