/*
 * Serves the servlet's init parameters to clients as a text block with start and end markers. init
 * copies every init parameter into a map once. The values of the bannerHtml and crossroadsHtml
 * parameters are read as web-application resource paths and replaced by the contents of those
 * files. doGet then writes each entry between PAR_START + name and PAR_END + name lines, and the
 * map is not changed after init.
 */
package com.ixnovia.plaant.www.util;

import com.ixnovia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet acting as data provider for parameters client needs.
 */
public class ParametersProviderServlet extends HttpServlet {
    /**
     * Marker lines framing each parameter in the output; for bannerHtml a client sees
     * "#ParStart#bannerHtml", the content, then "#ParEnd#bannerHtml".
     */
    public static final String PAR_START = "#ParStart#";
    public static final String PAR_END = "#ParEnd#";
    public static final String PAR_NAME_BANNER_HTML = "bannerHtml";
    public static final String PAR_NAME_CROSSROADS_HTML = "crossroadsHtml";

    public static final String WEB_APP_URL_SUFFIX = "r";
    public static final String PARAMETERS_PROVIDER_CONTEXT_PATH = "/parametersProvider";

    HashMap pars = new HashMap();
    /**
     * Kept so that getFileContent can reach the servlet context during init.
     */
    ServletConfig config;

    public ParametersProviderServlet() {
        super();
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        // super.init must run first so that GenericServlet's config-based methods work.
        super.init(config);
        this.config = config;
        Enumeration en = config.getInitParameterNames();
        Log.deb("parametersProvider activated", getClass().getName() );

        while (en.hasMoreElements()) {
            String parName = (String)en.nextElement();
            String parValue = config.getInitParameter(parName);
            // Only these two parameters are treated as file paths; all others are stored as given.
            if (parName.equals(PAR_NAME_BANNER_HTML) || parName.equals(PAR_NAME_CROSSROADS_HTML)) {
                parValue = getFileContent(parValue);
            }
            pars.put(parName, parValue);
        }
    }

    private String getFileContent(String fileName) throws ServletException {
        InputStream in = null;
        try {
            in = config.getServletContext().getResourceAsStream(fileName);
            StringWriter stringWriter = new StringWriter();
            int l = -1;
            // Bytes are read one at a time and each value from 0 to 255 becomes one char of the
            // same code; multi-byte encodings are not decoded.
            while ((l = in.read()) > -1)
                stringWriter.write(l);
            return stringWriter.toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServletException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void doGet (HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
      PrintWriter out  = response.getWriter();

      Iterator it = pars.keySet().iterator();
      while (it.hasNext()) {
          String key = (String)it.next();
          out.println(PAR_START + key);
          // The value is printed on its own line(s) between the markers, so its content may span
          // several lines.
          out.println(pars.get(key));
          out.println(PAR_END + key);
      }

    }
}
