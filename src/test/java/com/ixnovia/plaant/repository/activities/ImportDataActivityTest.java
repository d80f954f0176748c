/*
 * Runs the import and export repository activities against the Customer desk, keeping their
 * documents in an in-memory repository session. setUp creates that session and names Controller as
 * the controller class, so each group it creates holds the session under "mem". It then starts the
 * server and attaches the controller; tearDown detaches it. The tests fill and import a generated
 * template, request a template for an unknown desk, and export twice into one document.
 */
package com.ixnovia.plaant.repository.activities;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.exchange.ExternalContextServerPublic;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.repository.RepositoryConfiguration;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.RepositorySessionGroup;
import com.ixnovia.plaant.repository.PlaantSessionController;
import com.ixnovia.repository.impl.memory.DefaultMemoryRepositoryConfiguration;
import com.ixnovia.repository.impl.memory.MemoryRepositoryConfiguration;
import com.ixnovia.repository.impl.memory.MemoryRepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.security.UserCredentials;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The import XML that CreateImportXMLActivity writes for a desk, filled in, is divided into records
 * that reach the desk; ExportDataActivity writes the desk's records.
 */
public class ImportDataActivityTest {

    private static final String DESK = "com.ixnovia.erp.customer.Customer";

    /**
     * The memory session created in setUp; it is static because Controller, instantiated from its
     * class name, reaches it from there.
     */
    static RepositoryHandler shared;

    /**
     * The server's controller, whose groups also hold a memory session under the alias "mem", where
     * the activities' documents go.
     */
    public static class Controller extends PlaantSessionController {
        /**
         * Adds the shared session to each new group under the alias mem, so mem: paths resolve to
         * it.
         */
        public RepositorySessionGroup createGroup(boolean usePrototypes) {
            RepositorySessionGroup g = super.createGroup(usePrototypes);
            g.addSession(shared, "mem", false, false);
            return g;
        }
    }

    /**
     * Builds a new Properties on each call, so no activity receives an environment another one has
     * changed.
     */
    private static Properties env() {
        Properties env = new Properties();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory");
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "123");
        return env;
    }

    private static InputStream input(String text) {
        // getBytes uses the platform default charset; the inputs given here are plain ASCII.
        return new ByteArrayInputStream(text.getBytes());
    }

    private static String content(String path) throws Exception {
        // Reads a document through the attached controller as UTF-8 text.
        return RepositoryUtils.readString(RepositoryController.getDocument(path).getInputStream(), "UTF-8");
    }

    @BeforeClass
    public static void setUp() throws Exception {
        // Set as a system property, so contexts created without an environment, such as the
        // controller's, also use the host factory.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory");
        MemoryRepositoryConfiguration conf = new DefaultMemoryRepositoryConfiguration();
        // the server's own account (plaant-test.properties), which the groups are logged in with
        conf.setCredentials(new UserCredentials("server", "plaant-server"));
        conf.setAlias("mem");
        shared = new MemoryRepositoryHandler((RepositoryConfiguration) conf);
        // The controller takes its class from this property, which is why it is set before attach
        // below.
        System.setProperty(RepositoryController.CONTROLLER_PROPERTY, Controller.class.getName());
        // the server is started, with its application loaded, before the session is attached
        new ExternalContextServerPublic(new InitialContext(env()));
        RepositoryController.attach();
    }

    @AfterClass
    public static void tearDown() {
        RepositoryController.detach();
    }

    @Test
    public void filledImportTemplateReachesTheDesk() throws Exception {
        // The activity's input is properties-style text naming the output document in the mem
        // session.
        new CreateImportXMLActivity(env(), DESK).execute(null, input("output_document=mem:/imp/template.xml\n"));
        String template = content("mem:/imp/template.xml");
        assertTrue(template, template.indexOf("<ffield_name/>") > 0);
        assertTrue(template, template.indexOf("<object_Customer>") > 0);

        // Fills the name and city elements of the template, then saves the text as a new document
        // for the import to read.
        String data = template.replace("<field_name/>", "<field_name>Dogwood Ltd</field_name>")
                              .replace("<field_city/>", "<field_city>Plzen</field_city>");
        RepositoryUtils.setContent(RepositoryController.createDocument("mem:/imp/data.xml", true), data);

        // The import returns its report as a stream, stating the counts of imported and failed
        // records.
        InputStream out = new ImportDataActivity(env(), DESK).execute(null,
                input("input_document=mem:/imp/data.xml\nlog_document=mem:/imp/log.txt\n"));
        String report = RepositoryUtils.readString(out, "UTF-8");
        assertTrue(report, report.indexOf("Records imported: 1, failed: 0") >= 0);

        // A new server context reads the desk after the import.
        ExternalContextServerPublic server = new ExternalContextServerPublic(new InitialContext(env()));
        List keys = server.findKeys(new MetadataImpl(DESK, server.getDbBrowser()));
        // Three seeded customers plus the imported one; the new record is last, at index 3.
        assertEquals(4, keys.size());
        assertEquals("Plzen", server.getRecord((PlaantUniqueKey) keys.get(3)).getSimpleField("city").getValue());
    }

    @Test
    public void importXMLOfAnUnknownDeskIsAWarningListingTheDesks() throws Exception {
        // Supplier is not a desk of the sample, so the activity writes a warning instead of a
        // template, and the warning names the Customer desk.
        new CreateImportXMLActivity(env(), "com.ixnovia.erp.customer.Supplier").execute(null,
                input("output_document=mem:/imp/supplier.xml\n"));
        String warning = content("mem:/imp/supplier.xml");
        assertTrue(warning, warning.startsWith("**WARNING!") && warning.indexOf(DESK) > 0);
    }

    @Test
    public void exportWritesEveryRecordOfTheDesk() throws Exception {
        ExportDataActivity activity = new ExportDataActivity(env(), DESK);
        // The export's input template holds a placeholder, which is replaced with the output path.
        String template = RepositoryUtils.readString(activity.getInputTemplate(null), "UTF-8");
        String filled = template.replace("FILLED_BY_PATH_TO_OUTPUT_DOCUMENT", "mem:/exp/customers.xml");
        activity.execute(null, input(filled));
        // run again into the same document
        activity.execute(null, input(filled));
        // After two runs the document must still start with <export> and end with </export>, and
        // the parse below requires well-formed XML.
        String export = content("mem:/exp/customers.xml");
        assertTrue(export, export.startsWith("<export>"));
        assertTrue(export, export.indexOf("<field_name>Cedar Partners</field_name>") > 0);
        assertTrue(export, export.trim().endsWith("</export>"));
        // well-formed: no record brings an XML declaration into <export>
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(export)));
    }
}
