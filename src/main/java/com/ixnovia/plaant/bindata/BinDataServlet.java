package com.ixnovia.plaant.bindata;

import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.io.Streams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import javax.activation.MimeType;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BinDataServlet extends HttpServlet {
	public static final String SERVLET_URL_PROPERTY = "com.ixnovia.repository.servlet.URL";
	public static final String JNDI_SERVLET_URL = "repository/servletURL";

	/**
	 * Method that retrieves the servlet URL.
	 * The value from the system properties is first taken into account - and otherwise, the value
	 * from the  environment entry located as InitialContext.lookup(JNDI_SERVLET_URL) is taken, with "/bin/" appended.
	 * The value is supposed to be set there: 
   * <env-entry>
   *   <env-entry-name>repository/servletURL</env-entry-name>
   *   <env-entry-type>java.lang.String</env-entry-type>
   *   <env-entry-value>https://app.example/myapp</env-entry-value>
   * </env-entry>
	 * @return String reflecting the servlet URL portion of a BIN URL, or null if it cannot be resolved.
	 *           The URL format being: http://host:port/[servlet_context_root]/[BinDataServlet_mapping]
	 */
	public static String getServletURL() { 
		String url = System.getProperty(SERVLET_URL_PROPERTY);
		if (url != null)
			return url;
		try {
			InitialContext ctx = new InitialContext();
			url =  (String)ctx.lookup(JNDI_SERVLET_URL);
			return (url + "/bin/");
		} catch (NamingException e) {
		}
		return null;		
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
		doPost(request, response);
	}
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {	
		String encodeURL = request.getParameter("encodeURL");
		if (encodeURL != null) {
			HttpSession dummySession = request.getSession(); //needed for URL encoding with session ID
			response.setContentType("text/plain");
			encodeURL = response.encodeURL(encodeURL);
			Reader rd = new StringReader(encodeURL);
			Writer wr = response.getWriter();
			Streams.copy(rd, wr);
			return;
		}
		String reqUrl = request.getRequestURL().toString();
		String pks = reqUrl.substring(reqUrl.lastIndexOf('/')+1);
		Number pk = new Integer (pks);
		BinData bin = PlaantUtilities.getBinData(null);
		byte[] cont = bin.getContent(pk);
		MimeType mime = bin.getMimeType(pk);
		String ct = (mime != null) ? mime.toString() : null;
		if (ct != null)
			response.setContentType(ct);
		else
			response.setContentType("application/octet-stream");
		OutputStream os = response.getOutputStream();
		InputStream is = new ByteArrayInputStream(cont);
		Streams.copy(is,os);
		os.flush();
	}
}
