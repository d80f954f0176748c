/*
 * Reaches a running server through JNDI. credentials builds the environment, and browser logs in
 * with it, narrows the DbBrowserBean home and creates a bean. Each test then queries the project
 * and desk definitions through that remote interface.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.DbBrowserI;

import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The server as a client reaches it: a login through the naming service, the DbBrowser bean and
 * the sample project it loads.
 */
public class DbBrowserEJBTest {

    private static Hashtable credentials(String user, String password) {
        Hashtable env = new Hashtable();
        // A system property of the same name overrides the context factory; without it, the
        // default host factory class is used.
        env.put(Context.INITIAL_CONTEXT_FACTORY, System.getProperty(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory"));
        env.put(Context.SECURITY_PRINCIPAL, user);
        env.put(Context.SECURITY_CREDENTIALS, password);
        return env;
    }

    private static DbBrowserI browser() throws Exception {
        // Creating the InitialContext is the login step; wrongPasswordIsRefused shows that a bad
        // password fails here, before any lookup.
        Context ctx = new InitialContext(credentials("admin", "123"));
        // narrow is used instead of a plain cast because a remote lookup can return a stub that
        // only PortableRemoteObject.narrow converts to the home interface.
        DbBrowserHome home = (DbBrowserHome) PortableRemoteObject.narrow(ctx.lookup("DbBrowserBean"), DbBrowserHome.class);
        return home.create();
    }

    @Test
    public void loginReachesTheProjectAndItsDesks() throws Exception {
        DbBrowserI browser = browser();
        assertEquals("shop", browser.getProjectId());
        assertTrue(browser.getObjectsAsMap().containsKey("com.ixnovia.erp.customer.Customer"));
        assertTrue(browser.getObjectsAsMap().containsKey("com.ixnovia.erp.sales.Order"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        try {
            new InitialContext(credentials("admin", "wrong"));
            fail("a wrong password logged in");
        } catch (AuthenticationException e) {
            // refused, as the clients expect
        }
    }

    @Test
    public void everyFormOfTheSampleDesksBuilds() throws Exception {
        DbBrowserI browser = browser();
        String[] desks = {"com.ixnovia.erp.customer.Customer", "com.ixnovia.erp.product.Product",
                          "com.ixnovia.erp.sales.Order", "com.ixnovia.erp.sales.OrderLine"};
        for (int i = 0; i < desks.length; i++) {
            DbObject desk = browser.findObject(desks[i]);
            // An empty descriptor collection would let the inner loop check nothing, so each desk
            // must first have at least one form.
            assertFalse(desks[i], desk.getFormDescriptors().isEmpty());
            for (Iterator it = desk.getFormDescriptors().iterator(); it.hasNext();) {
                FormDescriptor fd = (FormDescriptor) it.next();
                // Each form is fetched again by name and must build; the message names the desk
                // and form that failed.
                assertNotNull(desks[i] + " " + fd.getName(), desk.getFormDescriptor(fd.getName()).getForm());
            }
        }
    }
}
