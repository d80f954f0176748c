/*
 * Serves string preferences from a properties resource that is loaded through the class loader on
 * first use and then cached for the object's life. A static initializer registers a nested factory
 * with GenericFactory. That factory hands out one shared instance built on the default resource
 * path. Lookups ignore the identity argument, writes only log a warning, and the EJB-style methods
 * return null or false or do nothing.
 */
package com.ixnovia.plaant.prefs;

import com.ixnovia.factory.FactoryException;
import com.ixnovia.factory.GenericFactory;
import com.ixnovia.plaant.PrefsI;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

/**
 * Read-only preferences backed by a properties file on the classpath.
 */
public class SimplePrefs implements PrefsI {

    // load once 
    private Properties props;

    /**
     * Classpath resource name handed to getResourceAsStream; it is set only by the one-argument
     * constructor.
     */
    private String prefsPath;

    public final static String DEFAULT_PREFS_PATH = "app/prefs.properties";

    /**
     * Shared object returned by Factory.create(); it is created on the first call and reused on
     * every later one.
     */
    private static PrefsI instance;

    static {

        // Registers the factory in GenericFactory.factories under this class's fully qualified
        // name, so it can be found by that key.
        GenericFactory.factories.put("com.ixnovia.plaant.prefs.SimplePrefs", new Factory());
    }

    private SimplePrefs(String prefsPath) {

        this.prefsPath = prefsPath;
    }

    private SimplePrefs() {

    }

    private Properties getProperties() {

        // A missing resource still yields an empty Properties that is cached, so later lookups
        // return null without trying the load again.
        if (props == null) {

            ClassLoader loader = getClass().getClassLoader();
            InputStream in = loader.getResourceAsStream(prefsPath);
            props = new Properties();
            if (in != null) {
                try {
                    try {
                        // An IOException here is swallowed, and props keeps any entries that were
                        // read before the failure.
                        props.load(in);
                    } finally {
                        // Closing in finally releases the stream even when load throws.
                        in.close();
                    }
                } catch (IOException ex) {
                }
            }
        }

        return props;
    }


    public String getString(String id, String identity) {

        Properties props = this.getProperties();
        return props.getProperty(id);
    }

    public String getStringDB(String id, String identity) {

        return null;
    }

    public void setString(String id, String obj, String identity) {

        Log.err("WARNING: SimplePrefs is read-only implementation of Prefs interface");
    }

    public java.util.Collection listObjectsDB(String prefix, String identity, boolean deep) {

        java.util.List lst = new java.util.ArrayList();
        // Returns every key whatever the prefix, identity or deep flag, in Hashtable enumeration
        // order rather than sorted.
        Enumeration en = getProperties().keys();
        while (en.hasMoreElements()) {

            String key = en.nextElement().toString();
            lst.add(key);
        }
        return lst;
    }

    public void clientQuit() throws java.rmi.RemoteException {

    }

    public java.util.Collection listObjectsForIdentity(Principal identity) {

        java.util.List lst = new java.util.ArrayList();
        Enumeration en = getProperties().keys();
        while (en.hasMoreElements()) {

            String key = en.nextElement().toString();
            // Each entry is a two-element array holding the key and the type name
            // java.lang.String.
            String val[] = new String[2];
            val[0] = key;
            val[1] = "java.lang.String";
            lst.add(val);
        }
        return lst;
    }

    public void prefsUpdate(HashMap desks) {

    }

    public Metadata getMetadata(String mtdName, String identity) {

        return null;
    }

    public EJBHome getEJBHome() {

        return null;
    }

    public Handle getHandle() {

        return null;
    }

    public Object getPrimaryKey() {

        return null;
    }

    public boolean isIdentical(EJBObject ejbObject) {

        return false;
    }

    public void remove() {

    }

    static class Factory extends GenericFactory {

        public Object create() throws FactoryException {

            // Created lazily on the first call; later calls return the same object.
            if (instance == null) {

                try {

                    instance = new SimplePrefs(DEFAULT_PREFS_PATH);
                } catch (Exception ex) {

                    throw new FactoryException(ex.toString());
                }
            }
            return instance;
        }

        @Override
        public Object create(Object object) throws FactoryException {

            // Creation with arguments is not provided by this factory and yields null.
            return null;
        }

        public Object create(Class[] classesOfParams, Object[] parmas) {

            return null;
        }
    }
}
