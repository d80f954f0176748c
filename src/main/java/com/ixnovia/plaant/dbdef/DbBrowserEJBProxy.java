/*
 * Supplies one shared DbBrowserI remote object through GenericFactory. Loading the class registers
 * a Factory under this class's name. Its create looks up the EJB home in JNDI under the name in
 * the system property, or DbBrowserBean when the property is unset. It then creates the bean and
 * keeps it in a static field for all later calls.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.factory.FactoryException;
import com.ixnovia.factory.GenericFactory;
import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.DbBrowserI;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * DbBrowser EJB proxy
 */
public class DbBrowserEJBProxy {

    public static final String DBBROWSER_EJBNAME_PROPERTY = "plaant.dbbrowser.ejbname";

    static {
	GenericFactory.factories.put("com.ixnovia.plaant.dbdef.DbBrowserEJBProxy",
	        new Factory());
    }

    private static DbBrowserI instance;

    private DbBrowserEJBProxy() {
    }

    static class Factory extends GenericFactory {

	/**
	 * Synchronized so that concurrent first calls create one bean. Naming, creation and remote
	 * failures are wrapped in FactoryException and leave instance null, so the next call tries
	 * again.
	 */
	public synchronized Object create() throws FactoryException {
	    if (instance == null) {
		try {
		    DbBrowserHome home = (DbBrowserHome) new InitialContext()
		            .lookup(System.getProperty(
		                    DBBROWSER_EJBNAME_PROPERTY, "DbBrowserBean"));
		    instance = home.create();
		} catch (NamingException ex) {
		    throw new FactoryException(ex);
		} catch (CreateException ex) {
		    throw new FactoryException(ex);
		} catch (RemoteException ex) {
		    throw new FactoryException(ex);
		}
	    }
	    return instance;
	}

	/**
	 * The forms that take arguments ignore them and return null.
	 */
	public Object create(Object object) throws FactoryException {
	    return null;
	}

	public Object create(Class[] classesOfParams, Object[] parmas) throws FactoryException {
	    return null;
	}
    }

}
