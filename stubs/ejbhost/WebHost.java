/*
 * Stand-in for the application server's web container: runs the web application of
 * src/main/webapp (servlets and JSP pages) in an embedded Jetty, in the JVM of the EJB host
 * stand-in (see Host). It binds the env-entries and ejb-refs of WEB-INF/web.xml into the host's
 * names (the web code's java:comp/env lookups reach the host), checks logins through
 * HostLoginService and makes each request's user the caller principal of the bean calls it makes.
 * The port is 8080 or the system property plaant.web.port; the web application's folder
 * src/main/webapp or the system property plaant.web.dir.
 */
package ejbhost;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;


import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.webapp.WebAppContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebHost {

    private static Server hosted;

    public static void main(String[] args) throws Exception {
        // the host may have started it already (plaant.host.web=true)
        Host.get();
        Server server = startHosted();
        System.out.println("The web client runs at http://localhost:" + port(server) + "/");
        server.join();
    }

    /** Starts the web application once, on the port plaant.web.port or 8080, and returns it. */
    static synchronized Server startHosted() throws Exception {
        if (hosted == null) {
            hosted = start(Integer.getInteger("plaant.web.port", 8080).intValue());
        }
        return hosted;
    }

    /** Starts the web application on a port (0: a free one) and returns the running server. */
    public static Server start(int port) throws Exception {
        final Host host = Host.get();
        File dir = new File(System.getProperty("plaant.web.dir", "src/main/webapp"));
        bindWebEnv(host, new File(dir, "WEB-INF/web.xml"));

        final WebAppContext webapp = new WebAppContext();
        webapp.setContextPath("/");
        webapp.setResourceBase(dir.getAbsolutePath());
        // the classes and libraries come from the JVM's class path (target/classes and the pom's)
        webapp.setParentLoaderPriority(true);
        webapp.getSecurityHandler().setLoginService(new HostLoginService(host));
        webapp.addFilter(new FilterHolder(new CallerFilter(host)), "/*", EnumSet.of(DispatcherType.REQUEST));
        // JSP support of apache-jsp, started as its ServletContainerInitializer would be
        webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        webapp.addBean(new AbstractLifeCycle() {
            protected void doStart() throws Exception {
                new JettyJasperInitializer().onStartup(null, webapp.getServletContext());
            }
        }, true);

        Server server = new Server(port);
        server.setHandler(webapp);
        server.start();
        return server;
    }

    public static int port(Server server) {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** Binds the env-entries and the ejb-refs (by their ejb-link) of web.xml under java:comp/env. */
    static void bindWebEnv(Host host, File webXml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = f.newDocumentBuilder().parse(webXml);
        NodeList entries = doc.getElementsByTagName("env-entry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element e = (Element) entries.item(i);
            String type = text(e, "env-entry-type");
            String value = text(e, "env-entry-value");
            Object typed = value;
            if ("java.lang.Integer".equals(type)) {
                typed = Integer.valueOf(value);
            } else if ("java.lang.Boolean".equals(type)) {
                typed = Boolean.valueOf(value);
            }
            host.bind(Host.ENV_PREFIX + text(e, "env-entry-name"), typed);
        }
        NodeList refs = doc.getElementsByTagName("ejb-ref");
        for (int i = 0; i < refs.getLength(); i++) {
            Element e = (Element) refs.item(i);
            host.bind(Host.ENV_PREFIX + text(e, "ejb-ref-name"), host.lookup(text(e, "ejb-link")));
        }
    }

    private static String text(Element parent, String tag) {
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    /** Makes the request's logged-in user the caller principal of the host's beans. */
    static class CallerFilter implements Filter {
        private final Host host;

        CallerFilter(Host host) {
            this.host = host;
        }

        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            java.security.Principal user = ((HttpServletRequest) request).getUserPrincipal();
            if (user != null) {
                host.setPrincipal(user);
            }
            chain.doFilter(request, response);
        }
    }
}
