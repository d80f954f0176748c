package com.ixnovia.repository.servlet;

import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.util.io.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the documents of the application's repository over HTTP: the path info of a request is
 * the document's path (servletURL + "/defs/reports/xslt/csv.xslt", say). Report jobs read their
 * templates through it; getServletURL locates it. The repository's /system folder is not served.
 */
public class RepositoryServlet extends HttpServlet {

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

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String path = request.getPathInfo();
        if (path == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        RepositoryController.attach();
        try {
            RepositoryDocument doc = RepositoryController.getDocument(path);
            // the identities and roles under /system (passwords among them) are not served
            if (doc == null || doc.getPath().startsWith("/system/")) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, path);
                return;
            }
            String type = getServletContext().getMimeType(doc.getName());
            response.setContentType(type != null ? type : "application/octet-stream");
            InputStream in = doc.getInputStream();
            OutputStream out = response.getOutputStream();
            try {
                Streams.copy(in, out);
            } finally {
                in.close();
            }
            out.flush();
        } finally {
            RepositoryController.detach();
        }
    }
}
