package com.ixnovia.repository.servlet;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Locates the repository servlet of the server, which report jobs use to reach the repository.
 */
public class RepositoryServlet {

    public static final String SERVLET_URL_PROPERTY = "com.ixnovia.repository.servlet.URL";
    public static final String JNDI_SERVLET_URL = "repository/servletURL";

    /**
     * The system property com.ixnovia.repository.servlet.URL wins; otherwise the environment entry
     * repository/servletURL is used. Null when neither is set.
     */
    public static String getServletURL() {
        String url = System.getProperty(SERVLET_URL_PROPERTY);
        if (url != null) {
            return url;
        }
        try {
            return (String)new InitialContext().lookup(JNDI_SERVLET_URL);
        } catch (NamingException e) {
            return null;
        }
    }
}
