package com.ixnovia.reports.apimodel;

import java.util.ResourceBundle;

/**
 * An element of the reports model: a chain, a device, a device reference or parameters.
 */
public interface ReportsElement {

    public String getName();

    /**
     * The name looked up in the resource bundle by the bundle key, or the plain name.
     */
    public String getLocalizedName();

    public String getBundleKey();

    public void setResourceBundle(ResourceBundle rb);

    public void accept(ReportsModelVisitor visitor, Object param) throws IllegalArgumentException, ReportsModelVisitorException;

    public void acceptChildren(ReportsModelVisitor visitor, Object param) throws IllegalArgumentException, ReportsModelVisitorException;

    public boolean hasChildren();

    public ReportsElement[] getChildren();

    public Setter getSetter() throws SetterNotAvailableException, ImmutableElementException;

    public Setter getSetter(Object constraint) throws SetterNotAvailableException, ImmutableElementException;

    public ReportsModel getReportsModel();

    public Object getRealObject();

    public Object getProxyObject();

    public void setProxyObject(Object proxy);

    public String toString();
}
