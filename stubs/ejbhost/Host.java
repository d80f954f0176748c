/*
 * Stand-in for the EJB 2.x application server that hosts the project's session beans (no
 * container that runs EJB 2.x remote homes on Java 17 is served by a registry). It runs the
 * project's own beans in the JVM of their caller: it deploys the beans of META-INF/ejb-jar.xml,
 * binds their homes, env-entries and refs, a DataSource on an H2 database (created from the
 * project's schema script when new), the JMS factories and destinations of an embedded ActiveMQ
 * broker, and the repository's document link; with plaant.host.web=true it starts the web
 * container (WebHost) too, so that the repository servlet serves report templates; with
 * plaant.host.repository.copy=true (the tests' settings) the repository is a copy of the mounting
 * point made anew in each JVM, as the tests' database is, without the identities' current state
 * (current.properties), so each JVM starts from the seed. Settings come
 * from the properties file named by the system property plaant.property.file (and from system
 * properties of the same names).
 */
package ejbhost;

import java.io.File;
import java.io.InputStream;
import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.InitialContextFactoryBuilder;
import javax.naming.spi.NamingManager;
import javax.xml.parsers.DocumentBuilderFactory;

import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.DbBrowserI;
import com.ixnovia.plaant.tasks.PlaantApplicationAdapter;
import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.impl.DefaultRepositoryAdministrator;
import com.ixnovia.repository.impl.PropertiesLinkHandler;
import com.ixnovia.repository.impl.local.LocalRepositoryHandlerPropertiesFactory;
import com.ixnovia.tasks.TasksFacadeBean;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Host {

    public static final String ENV_PREFIX = "java:comp/env/";

    private static Host instance;

    private final Properties settings = new Properties();
    private final Map bindings = new HashMap();
    private final Map containers = new HashMap();
    private final HostDataSource dataSource;
    private Principal defaultPrincipal;
    private final ThreadLocal principal = new ThreadLocal();

    public static synchronized Host get() {
        if (instance == null) {
            instance = new Host();
            instance.deploy();
            instance.deployApplication();
            // the web container, for JVMs that have none of their own (the desktop client's)
            if ("true".equals(instance.setting("plaant.host.web", "false"))) {
                try {
                    WebHost.startHosted();
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot start the web container: " + e);
                }
            }
        }
        return instance;
    }

    private Host() {
        System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", HostPortableRemoteObject.class.getName());
        // the beans open their contexts without an environment, as inside a server
        if (System.getProperty("java.naming.factory.initial") == null) {
            System.setProperty("java.naming.factory.initial", HostContextFactory.class.getName());
        }
        // java:comp/env names are the host's too, whatever URL contexts the class path offers
        try {
            if (!NamingManager.hasInitialContextFactoryBuilder()) {
                NamingManager.setInitialContextFactoryBuilder(new InitialContextFactoryBuilder() {
                    public InitialContextFactory createInitialContextFactory(Hashtable env) throws NamingException {
                        Object name = env == null ? null : env.get(Context.INITIAL_CONTEXT_FACTORY);
                        if (name == null) {
                            name = System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
                        }
                        try {
                            return (InitialContextFactory) Class.forName(name.toString()).newInstance();
                        } catch (Exception e) {
                            NamingException ne = new NamingException("Cannot make " + name);
                            ne.setRootCause(e);
                            throw ne;
                        }
                    }
                });
            }
        } catch (NamingException e) {
            throw new IllegalStateException(e.toString());
        }
        loadSettings();
        dataSource = new HostDataSource(this, setting("plaant.host.db.url", "jdbc:h2:file:./target/plaantdb/plaant;MODE=Oracle"),
                setting("plaant.host.db.user", "sa"), setting("plaant.host.db.password", ""));
    }

    private void loadSettings() {
        String file = System.getProperty("plaant.property.file");
        if (file == null || file.length() == 0) {
            return;
        }
        try {
            InputStream in = Host.class.getClassLoader().getResourceAsStream(file);
            if (in == null && new File(file).isFile()) {
                in = new java.io.FileInputStream(file);
            }
            if (in != null) {
                settings.load(in);
                in.close();
            }
            // as the application's Environment does, the settings become system properties
            for (Iterator it = settings.keySet().iterator(); it.hasNext();) {
                String key = (String) it.next();
                if (System.getProperty(key) == null) {
                    System.setProperty(key, settings.getProperty(key));
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read settings " + file + ": " + e);
        }
    }

    public String setting(String key, String def) {
        String value = System.getProperty(key);
        if (value == null) {
            value = settings.getProperty(key, def);
        }
        return value;
    }

    /** Creates the database from the schema script when it holds no tables yet. */
    void initDatabase(Connection con) throws Exception {
        Statement st = con.createStatement();
        ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'");
        rs.next();
        boolean empty = rs.getInt(1) == 0;
        rs.close();
        if (empty) {
            String script = setting("plaant.host.db.script", "sql/plaant-schema.sql");
            st.execute("RUNSCRIPT FROM 'classpath:/" + script + "'");
            con.commit();
        }
        st.close();
    }

    private void deploy() {
        bind("java:comp/env/jdbc/PlaantEJBDataSource", dataSource);
        bind("java:comp/env/jdbc/PlaantDataSource", dataSource);
        bind("java:comp/env/jdbc/UserTreeDB", dataSource);
        bind("repository/servletURL", setting("plaant.host.servletURL",
                "http://localhost:" + setting("plaant.web.port", "8080") + "/repository"));
        bindJms();
        try {
            InputStream in = Host.class.getClassLoader().getResourceAsStream("META-INF/ejb-jar.xml");
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setValidating(false);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = f.newDocumentBuilder().parse(in);
            in.close();
            // Only session and message-driven elements are deployed here; an entity bean declared
            // in ejb-jar.xml gets no container or home, unlike an EJB 2.x server, which deploys
            // entity beans too.
            NodeList sessions = doc.getElementsByTagName("session");
            for (int i = 0; i < sessions.getLength(); i++) {
                Element s = (Element) sessions.item(i);
                BeanContainer c = new BeanContainer(this, text(s, "ejb-name"), text(s, "home"), text(s, "remote"),
                        text(s, "ejb-class"), "Stateful".equals(text(s, "session-type")), readEnv(s));
                containers.put(c.getName(), c);
                bind(c.getName(), c.getHome());
            }
            for (Iterator it = containers.values().iterator(); it.hasNext();) {
                BeanContainer c = (BeanContainer) it.next();
                for (Iterator e = c.getEnv().entrySet().iterator(); e.hasNext();) {
                    Map.Entry entry = (Map.Entry) e.next();
                    Object value = entry.getValue();
                    if (value instanceof EjbLink) {
                        value = lookupBean(((EjbLink) value).link);
                        entry.setValue(value);
                    }
                    // the names the code looks up outside a bean resolve to the first bean's entry
                    String global = ENV_PREFIX + entry.getKey();
                    if (!bindings.containsKey(global)) {
                        bindings.put(global, value);
                    }
                }
            }
            NodeList mdbs = doc.getElementsByTagName("message-driven");
            for (int i = 0; i < mdbs.getLength(); i++) {
                Element m = (Element) mdbs.item(i);
                Map env = readEnv(m);
                // every session bean is deployed by now: the message-driven bean's ejb-refs resolve at once
                for (Iterator e = env.entrySet().iterator(); e.hasNext();) {
                    Map.Entry entry = (Map.Entry) e.next();
                    if (entry.getValue() instanceof EjbLink) {
                        entry.setValue(lookupBean(((EjbLink) entry.getValue()).link));
                    }
                }
                listen(new BeanContainer(this, text(m, "ejb-name"), text(m, "ejb-class"), env),
                        (Destination) lookup(activationProperty(m, "destination")));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot deploy META-INF/ejb-jar.xml: " + e);
        }
        bindDocumentLink();
    }

    private Object lookupBean(String ejbName) throws NamingException {
        BeanContainer c = (BeanContainer) containers.get(ejbName);
        if (c == null) {
            throw new NameNotFoundException("No bean " + ejbName);
        }
        return c.getHome();
    }

    /** An ejb-ref resolved once every bean is deployed. */
    private static class EjbLink {
        String link;
    }

    private Map readEnv(Element session) {
        Map env = new HashMap();
        NodeList entries = session.getElementsByTagName("env-entry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element e = (Element) entries.item(i);
            env.put(text(e, "env-entry-name"), typed(text(e, "env-entry-type"), text(e, "env-entry-value")));
        }
        NodeList refs = session.getElementsByTagName("ejb-ref");
        for (int i = 0; i < refs.getLength(); i++) {
            Element e = (Element) refs.item(i);
            EjbLink link = new EjbLink();
            link.link = text(e, "ejb-link");
            env.put(text(e, "ejb-ref-name"), link);
        }
        NodeList res = session.getElementsByTagName("resource-ref");
        for (int i = 0; i < res.getLength(); i++) {
            Element e = (Element) res.item(i);
            env.put(text(e, "res-ref-name"), bindings.get(ENV_PREFIX + text(e, "res-ref-name")));
        }
        NodeList envRes = session.getElementsByTagName("resource-env-ref");
        for (int i = 0; i < envRes.getLength(); i++) {
            Element e = (Element) envRes.item(i);
            String name = text(e, "resource-env-ref-name");
            env.put(name, bindings.get(ENV_PREFIX + name));
        }
        return env;
    }

    private static String activationProperty(Element bean, String name) {
        NodeList props = bean.getElementsByTagName("activation-config-property");
        for (int i = 0; i < props.getLength(); i++) {
            Element p = (Element) props.item(i);
            if (name.equals(text(p, "activation-config-property-name"))) {
                return text(p, "activation-config-property-value");
            }
        }
        throw new IllegalArgumentException("No activation property " + name + " for " + text(bean, "ejb-name"));
    }

    /** Delivers the destination's messages to a message-driven bean. */
    private void listen(final BeanContainer bean, Destination destination) throws Exception {
        javax.jms.Connection con = ((ConnectionFactory) lookup("java:comp/env/jms/QueueConnectionFactory")).createConnection();
        Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
        session.createConsumer(destination).setMessageListener(new MessageListener() {
            public void onMessage(Message msg) {
                bean.deliver(msg);
            }
        });
        con.start();
    }

    /**
     * Only java.lang.Integer and java.lang.Boolean entries are converted; any other
     * env-entry-type, such as java.lang.Long or java.lang.Double, stays a String, whereas an EJB
     * 2.x container gives each env-entry as an object of its declared type.
     */
    private static Object typed(String type, String value) {
        if ("java.lang.Integer".equals(type)) {
            return Integer.valueOf(value.trim());
        }
        if ("java.lang.Boolean".equals(type)) {
            return Boolean.valueOf(value.trim());
        }
        return value;
    }

    private static String text(Element parent, String tag) {
        NodeList l = parent.getElementsByTagName(tag);
        if (l.getLength() == 0) {
            return null;
        }
        Node n = l.item(0);
        return n.getTextContent().trim();
    }

    private void bindJms() {
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(
                setting("plaant.host.jms.url", "vm://plaant?broker.persistent=false"));
        factory.setTrustAllPackages(true);
        bind("java:comp/env/jms/QueueConnectionFactory", factory);
        bind("java:comp/env/jms/TopicConnectionFactory", factory);
        bind("QueueConnectionFactory", factory);
        bind("TopicConnectionFactory", factory);
        bind("ConnectionFactory", factory);
        String[] topics = setting("plaant.host.jms.topics", "plaantTopic,reportTopic").split(",");
        for (int i = 0; i < topics.length; i++) {
            ActiveMQTopic topic = new ActiveMQTopic(topics[i].trim());
            bind(topics[i].trim(), topic);
            bind("topic/" + topics[i].trim(), topic);
            bind("java:comp/env/jms/" + topics[i].trim(), topic);
        }
        String[] queues = setting("plaant.host.jms.queues", "taskQueue").split(",");
        for (int i = 0; i < queues.length; i++) {
            ActiveMQQueue queue = new ActiveMQQueue(queues[i].trim());
            bind(queues[i].trim(), queue);
            bind("queue/" + queues[i].trim(), queue);
        }
    }

    /**
     * As an administrator does once on deploying the application: the peer documents of the
     * desks, without which no record gets the state machine of its desk; and the application of
     * the task framework, the project with its document link.
     */
    private void deployApplication() {
        if (!bindings.containsKey("java:comp/env/link/DocumentLink")) {
            return;
        }
        try {
            DbBrowserI browser = ((DbBrowserHome) lookup("DbBrowserBean")).create();
            browser.initializePeers();
            bind(TasksFacadeBean.ADAPTER_NAME, new PlaantApplicationAdapter(browser.getProjectId(),
                    (DocumentLink) lookup("java:comp/env/link/DocumentLink")));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot deploy the application: " + e);
        }
    }

    /**
     * Binds the document link that opens the application definitions: a link of the project's own
     * repository classes, built from the settings whose names begin with com.ixnovia.repository.
     */
    private void bindDocumentLink() {
        Properties props = new Properties();
        for (Iterator it = settings.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            if (key.startsWith("com.ixnovia.repository.")) {
                props.setProperty(key, setting(key, null));
            }
        }
        String mount = props.getProperty(LocalRepositoryHandlerPropertiesFactory.MOUNTING_POINT);
        if (mount != null) {
            File dir = new File(mount).getAbsoluteFile();
            if ("true".equals(setting("plaant.host.repository.copy", "false"))) {
                try {
                    File copy = java.nio.file.Files.createTempDirectory(new File("target").getAbsoluteFile().toPath(), "repository").toFile();
                    copy(dir, copy);
                    dir = copy;
                } catch (java.io.IOException e) {
                    throw new IllegalStateException("Cannot copy the repository " + dir + ": " + e);
                }
            }
            props.setProperty(LocalRepositoryHandlerPropertiesFactory.MOUNTING_POINT, dir.getPath());
            bind("java:comp/env/link/DocumentLink", new PropertiesLinkHandler(props));
        }
    }

    private static void copy(File from, File to) throws java.io.IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            String[] names = from.list();
            for (int i = 0; i < names.length; i++) {
                copy(new File(from, names[i]), new File(to, names[i]));
            }
        } else if (!from.getName().equals(DefaultRepositoryAdministrator.CURRENT_FILE)) {
            java.nio.file.Files.copy(from.toPath(), to.toPath());
        }
    }

    public void bind(String name, Object value) {
        synchronized (bindings) {
            bindings.put(name, value);
        }
    }

    public void unbind(String name) {
        synchronized (bindings) {
            bindings.remove(name);
        }
    }

    /** Looks a name up: inside a bean its own java:comp/env first, then the host's names. */
    public Object lookup(String name) throws NamingException {
        if (name.startsWith(ENV_PREFIX)) {
            BeanContainer current = BeanContainer.current();
            if (current != null && current.getEnv().containsKey(name.substring(ENV_PREFIX.length()))) {
                return current.getEnv().get(name.substring(ENV_PREFIX.length()));
            }
        }
        synchronized (bindings) {
            if (bindings.containsKey(name)) {
                return bindings.get(name);
            }
        }
        throw new NameNotFoundException(name + " not bound");
    }

    public HostDataSource getDataSource() {
        return dataSource;
    }

    /** Checks a login with the project's UserTree bean; the user becomes the caller principal. */
    public void login(final String name, String password) throws NamingException {
        try {
            Object home = lookup("UserTreeBean");
            Object userTree = home.getClass().getMethod("create", new Class[0]).invoke(home, new Object[0]);
            Boolean ok = (Boolean) userTree.getClass().getMethod("checkPassword", new Class[] {String.class, String.class})
                    .invoke(userTree, new Object[] {name, password});
            if (!ok.booleanValue()) {
                throw new javax.naming.AuthenticationException("Wrong name or password for " + name);
            }
        } catch (NamingException e) {
            throw e;
        } catch (java.lang.reflect.InvocationTargetException e) {
            javax.naming.AuthenticationException ae = new javax.naming.AuthenticationException("Login of " + name + " failed");
            ae.setRootCause(e.getTargetException());
            throw ae;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot check the login: " + e);
        }
        setPrincipal(new UserPrincipal(name));
    }

    /** Sets the caller principal of this thread and, for threads that never logged in, of the JVM. */
    public void setPrincipal(Principal p) {
        principal.set(p);
        defaultPrincipal = p;
    }

    public Principal getPrincipal() {
        Principal p = (Principal) principal.get();
        if (p == null) {
            p = defaultPrincipal;
        }
        if (p == null) {
            p = new UserPrincipal(setting("plaant.host.system.user", "admin"));
        }
        return p;
    }

    static class UserPrincipal implements Principal, java.io.Serializable {
        private final String name;

        UserPrincipal(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean equals(Object o) {
            return o instanceof Principal && name.equals(((Principal) o).getName());
        }

        public int hashCode() {
            return name.hashCode();
        }

        public String toString() {
            return name;
        }
    }

    static Connection connect(String url, String user, String password) throws java.sql.SQLException {
        return DriverManager.getConnection(url, user, password);
    }
}
