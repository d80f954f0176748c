/*
 * Exposes methods of a desk entity as XPath functions. getFunction lazily looks up the desk and
 * asks whether the entity named by deskName has an XPath method with the requested local name. If
 * it does, the method is wrapped in an EntityFunction and cached under that name. When called, the
 * wrapper forwards the jaxen context and argument list to invokeOnEntity. The cache and desk are
 * transient, so after deserialization both are rebuilt on first use.
 */
package com.ixnovia.plaant.stylesheets.reports;

import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.xrt.process.XPathFunctionLibrary;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jaxen.Context;
import org.jaxen.Function;
import org.jaxen.FunctionCallException;

public class EntityXPathFunctionLibrary implements XPathFunctionLibrary, Serializable {

    /**
     * Keyed by local name alone: namespace and prefix are ignored, and names the desk does not
     * have are not cached, so they are asked of the desk again on every lookup.
     */
    transient Map cache;
    transient Desk desk;
    private final String deskName;

    public EntityXPathFunctionLibrary(String deskName) {
        this.deskName = deskName;

    }

    private Desk getDesk() throws RemoteException {
        if (desk == null) {
            desk = PlaantUtilities.getDesk((Properties)null);
        }
        return desk;
    }

    private Map getCache() {
        if (cache != null) {
            return cache;
        }
        cache = new HashMap();
        return cache;
    }

    public Function getFunction(String namespaceURI, String prefix, String localName) {
        if (getCache().containsKey(localName)) {
            return (Function)getCache().get(localName);
        }
        try {
            if (!(getDesk().hasEntityXPathMethod(deskName, localName))) {
                return null;
            }
            Function f = new EntityFunction(deskName, localName, desk);
            // The cache field is non-null here because getCache ran in the containsKey check
            // above, and getDesk has likewise set desk.
            cache.put(localName, f);
            return f;
        }
        catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    static class EntityFunction implements Function {
        final String deskName;
        final String fname;
        final Desk desk;

        public EntityFunction(String deskName, String fname, Desk desk) {
            this.deskName = deskName;
            this.fname = fname;
            this.desk = desk;
        }

        /**
         * Invokes the entity method with a (Context, List) signature and returns its result; any
         * exception, remote or not, is wrapped in a FunctionCallException.
         */
        public Object call(Context context, List args) throws FunctionCallException {
            try {
                return desk.invokeOnEntity(deskName, fname,
                                           new Class[] {org.jaxen.Context.class, java.util.List.class},
                                           new Object[] {context, args},
                                           null).getResult();
            }
            catch (Exception e) {
                throw new FunctionCallException(e);
            }
        }

    }
}
