/*
 * Gives every reports-model element a do-nothing default, so subclasses override only what they
 * support. Names, setters, the model, and the real and proxy objects default to null. There are no
 * children, and visitor calls do nothing. Localization runs in two steps: setResourceBundle looks
 * up getBundleKey in a bundle and caches the result in localized. getLocalizedName and toString
 * then prefer that cached text over getName.
 */
package com.ixnovia.plaant.dbdef.chains;

import com.ixnovia.reports.apimodel.ImmutableElementException;
import com.ixnovia.reports.apimodel.ReportsElement;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelVisitor;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;
import com.ixnovia.reports.apimodel.Setter;
import com.ixnovia.reports.apimodel.SetterNotAvailableException;
import com.ixnovia.util.ResourceBundleHelper;

import java.io.Serializable;
import java.util.ResourceBundle;

/**
 * Bazova abstraktna trieda pre objekty implementujuce ReportsElement.
 * Implementacia poskytuje default fungovanie beh metod vracajucich nic/null.
 *
 */
public abstract class AbstractReportsElement implements ReportsElement, Serializable {

    /**
     * Cached localized name, written only by setResourceBundle.
     */
    protected String localized;

    public String getName() {
        return null;
    }

    /**
     * Falls back to getName when no bundle text has been stored, for example before
     * setResourceBundle is called.
     */
    public String getLocalizedName() {
        if (localized != null) {
            return localized;
        }
        return getName();
    }

    /**
     * Subclasses return their key here so that setResourceBundle has something to look up;
     * InternalChain returns its chain name.
     */
    public String getBundleKey() {
        return null;
    }

    public void accept(ReportsModelVisitor visitor, Object param) throws IllegalArgumentException, ReportsModelVisitorException {
    }

    public void acceptChildren(ReportsModelVisitor visitor, Object param) throws IllegalArgumentException, ReportsModelVisitorException {
    }

    public boolean hasChildren() {
        return false;
    }

    public ReportsElement[] getChildren() {
        // Returns a new empty array rather than null, so callers can iterate without a null check.
        return new ReportsElement[0];
    }

    public Setter getSetter() throws SetterNotAvailableException, ImmutableElementException {
        return null;
    }

    public ReportsModel getReportsModel() {
        return null;
    }

    public Setter getSetter(Object constraint) throws SetterNotAvailableException, ImmutableElementException {
        return null;
    }

    public Object getRealObject() {
        return null;
    }

    public Object getProxyObject() {
        return null;
    }

    public void setProxyObject(Object proxy) {
    }

    public String toString() {
        return getLocalizedName();
    }

    public void setResourceBundle(ResourceBundle rb) {
        // Whatever the helper returns is stored, so a null result makes getLocalizedName fall back
        // to getName again.
        localized = ResourceBundleHelper.getString(rb, getBundleKey());
    }
}
