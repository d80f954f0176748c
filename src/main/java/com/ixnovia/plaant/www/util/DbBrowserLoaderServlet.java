/*
 * Loads the database browser's data once, when the servlet is initialised. It looks up the
 * DbBrowser home through JNDI, narrows it, creates a bean and calls loadData. It serves no
 * requests. Any failure is logged and rethrown as a ServletException, so the servlet does not come
 * into service.
 */
package com.ixnovia.plaant.www.util;

import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.DbBrowserI;
import com.ixnovia.util.Log;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Servlet used to load database browser data.
 */
public class DbBrowserLoaderServlet extends HttpServlet {
    /**
     * Name of the database browser that holds application metadata.
     */
    public static final String DB_BROWSER_REF = "java:comp/env/ejb/DbBrowser";

    public void init() throws ServletException {
        try {
            Log.deb("DbBrowserLoader Started");

            InitialContext initCtx = new InitialContext();
            Object result = initCtx.lookup(DB_BROWSER_REF);
            DbBrowserHome dbbHome = (DbBrowserHome) PortableRemoteObject.narrow(result, DbBrowserHome.class);
            DbBrowserI dbb = dbbHome.create();

            Log.deb("DbBrowserLoader created dbbrowser");
            dbb.loadData();
            Log.deb("DbBrowserLoader finished");
        } catch (Exception ex) {
            Log.err(ex);
            throw new ServletException("DbBrowser not found: " + ex.getMessage());
        }
    }
}
