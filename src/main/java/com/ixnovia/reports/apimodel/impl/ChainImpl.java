/*
 * Holds one chain of the reports model: its name, bundle key, storage filter, owning model and
 * ordered device references. Readers use the getters, while changes go through the Editor that
 * getSetter returns. That inner class writes straight into this chain's fields, so each edit is
 * visible at once with no commit step.
 */
package com.ixnovia.reports.apimodel.impl;

import com.ixnovia.plaant.dbdef.chains.AbstractReportsElement;
import com.ixnovia.plaant.dbdef.chains.AbstractReportsElementSetter;
import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.apimodel.ChainSetter;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.Setter;
import com.ixnovia.reports.apimodel.SetterException;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain declared in the reports document. Its setter changes the chain itself.
 */
public class ChainImpl extends AbstractReportsElement implements Chain {

    String name;
    String bundleKey;
    String storageFilter;
    ReportsModel model;
    /**
     * Package-private so ReportsModelFactoryImpl can fill it directly while reading a document;
     * the list order is the order in which JobEJB links the devices.
     */
    final List refs = new ArrayList();

    public ChainImpl(ReportsModel model, String name, String bundleKey, String storageFilter) {
        this.model = model;
        this.name = name;
        this.bundleKey = bundleKey;
        this.storageFilter = storageFilter;
    }

    public String getName() {
        return name;
    }

    public String getBundleKey() {
        return bundleKey;
    }

    public ReportsModel getReportsModel() {
        return model;
    }

    public DeviceRef[] getDeviceReferences() {
        // Copies the list into a new array of exactly its size, so callers changing the array
        // leave the chain's references as they were.
        return (DeviceRef[]) refs.toArray(new DeviceRef[refs.size()]);
    }

    public String getStorageFilter() {
        return storageFilter;
    }

    public Setter getSetter() {
        // Each call makes a new Editor bound to this same chain, so several editors all write the
        // same fields.
        return new Editor();
    }

    class Editor extends AbstractReportsElementSetter implements ChainSetter {

        public void setName(String name) throws SetterException {
            ChainImpl.this.name = name;
        }

        public void setBundleKey(String bundleKey) throws SetterException {
            ChainImpl.this.bundleKey = bundleKey;
        }

        public void setModel(ReportsModel model) throws SetterException {
            ChainImpl.this.model = model;
        }

        public void addDeviceReference(DeviceRef reference) throws SetterException {
            refs.add(reference);
        }

        public void insertDeviceReference(int index, DeviceRef reference) throws SetterException {
            // ArrayList.add(index, ...) shifts later references one place right and throws
            // IndexOutOfBoundsException for an index below zero or above the size.
            refs.add(index, reference);
        }

        public void removeDeviceReference(DeviceRef reference) throws SetterException {
            // remove(Object) matches by equals and drops only the first match, so a reference
            // added twice needs two removals.
            if (!refs.remove(reference)) {
                throw new SetterException("Device reference not in chain " + name);
            }
        }

        public void setStorageFilter(String filter) throws SetterException {
            storageFilter = filter;
        }
    }
}
