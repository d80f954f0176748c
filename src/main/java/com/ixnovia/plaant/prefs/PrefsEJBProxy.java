/*
 * Registers a Factory in GenericFactory.factories under this class's name when the class loads.
 * The no-argument create looks up the PrefsHome under the JNDI name from system property
 * plaant.prefs.ejbname, defaulting to "PrefsBean". It creates one remote PrefsI and caches it in a
 * static field shared by all callers. Naming, creation and remote failures become a
 * FactoryException carrying the original's text.
 */
package com.ixnovia.plaant.prefs;

import com.ixnovia.factory.FactoryException;
import com.ixnovia.factory.GenericFactory;
import com.ixnovia.plaant.PrefsHome;
import com.ixnovia.plaant.PrefsI;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/*
 *  EJB Proxy for access to PrefsBean
 *
 */

public class PrefsEJBProxy {
    public static final String PREFS_EJBNAME_PROPERTY = "plaant.prefs.ejbname";

    static {
        //register the factory under this class name
        GenericFactory.factories.put("com.ixnovia.plaant.prefs.PrefsEJBProxy", new Factory());
    }

    /**
     * Filled on the first successful create and never cleared in this class, so later calls reuse
     * the same remote reference.
     */
    private static PrefsI instance;

    private PrefsEJBProxy() { //It's impossible to call constructor of proxy

    }

    static class Factory extends GenericFactory {
        /**
         * Both argument-taking forms return null; only the no-argument create yields the bean.
         */
        public Object create(Class[] classesOfParams, Object[] parmas) {
            return null;
        }

        public Object create(Object object) throws FactoryException {
            return null;
        }

        /**
         * Synchronized so concurrent first calls on the same Factory object create only one bean.
         */
        public synchronized Object create() throws FactoryException {
            if (instance == null) {
                try {
                    PrefsHome home = (PrefsHome)
                              PortableRemoteObject.narrow(
                              new InitialContext().lookup(System.getProperty(
                              PREFS_EJBNAME_PROPERTY, "PrefsBean")),
                              PrefsHome.class);
                    instance = home.create();
                } catch (NamingException ex) {
                    throw new FactoryException(ex.toString());
                } catch (CreateException ex) {
                    throw new FactoryException(ex.toString());
                } catch (RemoteException ex) {
                    throw new FactoryException(ex.toString());
                }
            }
            return instance;
        }
    }

}
