/*
 * Base for the predefined report chains. Subclass constructors fill refs with device references
 * and set the storage filter. The chain name serves as both name and bundle key, so
 * setResourceBundle localizes the chain by that name. getSetter returns a ChSetter bound to this
 * chain, and of its operations only setStorageFilter writes back to the chain.
 */
package com.ixnovia.plaant.dbdef.chains;

import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.apimodel.ChainSetter;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.apimodel.ImmutableElementException;
import com.ixnovia.reports.apimodel.Setter;
import com.ixnovia.reports.apimodel.SetterException;
import com.ixnovia.reports.apimodel.SetterNotAvailableException;

import java.util.ArrayList;
import java.util.List;

public abstract class InternalChain extends AbstractReportsElement implements Chain {

    /**
     * Filled by subclass constructors; the list instance itself never changes.
     */
    final protected List refs = new ArrayList();
    protected String chainName;
    /**
     * Storage filter name; set by subclass constructors and by ChSetter.setStorageFilter.
     */
    protected String storage;


    protected InternalChain(String chainName) {
        this.chainName = chainName;
    }

    public String getBundleKey() {
        return chainName;
    }

    public DeviceRef[] getDeviceReferences() {
        // Copies the list into a new array, so changes to the array do not reach refs.
        return (DeviceRef[]) this.refs.toArray(new DeviceRef[this.refs.size()]);
    }

    public String getStorageFilter() {
        return this.storage;
    }

    public Setter getSetter() throws SetterNotAvailableException, ImmutableElementException {
        // A new setter is created on each call; all of them write to this same chain.
        return new ChSetter(this);
    }

    public String getName() {
        return chainName;
    }

    /**
     * The device reference methods leave refs unchanged; only the storage filter can be changed
     * through this setter.
     */
    public static class ChSetter extends AbstractReportsElementSetter implements ChainSetter {
        final InternalChain chain;

        public ChSetter(InternalChain chain) {
            this.chain = chain;
        }

        public void addDeviceReference(DeviceRef reference) throws SetterException {
        }

        public void insertDeviceReference(int index, DeviceRef reference) throws SetterException {
        }

        public void removeDeviceReference(DeviceRef reference) throws SetterException {
        }

        public void setStorageFilter(String filter) throws SetterException {
            chain.storage = filter;
        }
    }
}
