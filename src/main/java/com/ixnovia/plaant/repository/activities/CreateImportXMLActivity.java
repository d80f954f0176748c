/*
 * Generates the import XML for the desk given at construction and stores it, formatted, as a
 * repository document. execute parses the properties filled in from getInputTemplate, requires an
 * output path and calls createImportXML. createImportXML creates the document, gets the XML lines
 * from an ApplAdmin bean and joins them with newlines. A warning reply is stored as returned;
 * anything else is parsed and re-serialised by prettyPrint before it is stored. The bean is
 * removed in a finally block on success and on failure.
 */
package com.ixnovia.plaant.repository.activities;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActivityEditor;
import com.ixnovia.active.ActivityTool;
import com.ixnovia.active.ExecutableActivity;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.plaant.dbdef.ApplAdmin;
import com.ixnovia.plaant.dbdef.ApplAdminHome;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.util.RepositoryUtils;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Creates import as XML.
 *
 */
public class CreateImportXMLActivity implements ExecutableActivity {
    /**
     * JNDI environment used by getApplAdmin for the bean lookup.
     */
    private Properties env;
    /**
     * Desk name sent to createImportDataDeskXML and shown in the description.
     */
    private String desk;

    private static final String INCLUDE_REFERENCES_PROPERTY = "include_references";
    private static final String OUTPUT_DOCUMENT_PROPERTY = "output_document";
    /**
     * The template pre-fills include_references with true and leaves output_document blank, so the
     * user must supply a path.
     */
    private static final String TEMPLATE =
            "#if 'true' then generated XML will contain referenced fields too. Default is 'true'.\n" +
                    INCLUDE_REFERENCES_PROPERTY + "=true\n" +
                    "#Path to the document where XML will be stored. Type it in the form 'nick:/Path/To/Document'\n" +
                    "#where 'nick' is the nick name of the registered repository handler.\n" +
                    OUTPUT_DOCUMENT_PROPERTY + "=\n";

    public CreateImportXMLActivity(Properties env, String desk) {
        this.env = env;
        this.desk = desk;
    }

    public InputStream getInputTemplate(Active target) {
        String templ = "#Description:" + getDescription() + "\n" + TEMPLATE;
        return new ByteArrayInputStream(templ.getBytes());
    }

    public InputStream execute(Active target, InputStream input) throws ExecutableActivityException {
        try {
            Properties props = new Properties();
            props.load(input);
            // A blanked include_references line yields an empty string, which is reset to true
            // along with the null case.
            String includeRefs = props.getProperty(INCLUDE_REFERENCES_PROPERTY, "true");
            if (includeRefs == null || "".equals(includeRefs)) {
                includeRefs = "true";
            }
            String path = props.getProperty(OUTPUT_DOCUMENT_PROPERTY);
            // A missing or empty path stops the run before any document or bean is created.
            if (path == null || "".equals(path)) {
                throw new ExecutableActivityException("Output document path has to be specified.");
            }
            // Boolean.valueOf ignores case, so "TRUE" gives true, while "yes" gives false.
            createImportXML(path, Boolean.valueOf(includeRefs).booleanValue());
            return new ByteArrayInputStream("OK".getBytes());
        } catch (ExecutableActivityException e) {
            throw e;
        } catch (Exception e) {
            throw new ExecutableActivityException(e);
        }
    }

    /**
     * Creates the import XML document in the repository.
     *
     * @param path            the path to the output document.
     * @param includeReferences true if XML should contain referenced fields too.
     */
    public void createImportXML(String path, boolean includeReferences)
            throws IOException, NamingException, CreateException, RemoveException, TransformerException, SAXException, ParserConfigurationException {
        // The target document is created before the bean is obtained; it receives content only
        // once the XML has been built and, if needed, formatted.
        RepositoryDocument doc = RepositoryController.createDocument(path);
        ApplAdmin applAdmin = getApplAdmin();
        try {
            // xmlCol holds the XML lines returned for the desk. Each is joined with a trailing
            // newline before formatting.
            Collection xmlCol = applAdmin.createImportDataDeskXML(desk, includeReferences);
            String xml = "";
            for (Iterator iterator = xmlCol.iterator(); iterator.hasNext();) {
                String line = (String) iterator.next();
                xml = xml + line + "\n";
            }
            // For an unknown desk the lines are a warning that lists the desks, stored as it is;
            // otherwise the joined text is XML, which prettyPrint parses and formats.
            if (xml.startsWith("**WARNING!")) {
                RepositoryUtils.setContent(doc, xml);
            } else {
                // If the joined text is not well-formed XML, prettyPrint throws a SAXException;
                // the finally block still removes the bean, and execute wraps the error.
                RepositoryUtils.setContent(doc, prettyPrint(xml, true));
            }
        } finally {
            applAdmin.remove();
        }
    }

    /**
     * Parses the joined text into a DOM and serialises it again through the pretty-print
     * transformer, returning the formatted string.
     */
    private String prettyPrint(String xml, boolean ommitXmlDecl)
            throws ParserConfigurationException, SAXException, IOException, TransformerException {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // external entities and DTDs are not resolved
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Parsing from a StringReader reads the characters directly, so no byte encoding step sits
        // between the joined text and the parser.
        Document doc = builderFactory
                .newDocumentBuilder().parse(new org.xml.sax.InputSource(new StringReader(xml)));
        // Output settings other than the declaration flag come from
        // ExportDataActivity.newPrettyPrintTransformer.
        Transformer transformer = ExportDataActivity.newPrettyPrintTransformer();
        StringWriter writer = new StringWriter();
        StreamResult output = new StreamResult(writer);
        // With true, which createImportXML always passes, OMIT_XML_DECLARATION is set to "no", so
        // the formatted text keeps an XML declaration; false sets it to "yes".
        if (ommitXmlDecl) {
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        } else {
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        }
        // The StringWriter collects the serialised DOM, and its text becomes the return value.
        transformer.transform(new DOMSource(doc), output);
        return writer.toString();
    }

    private ApplAdmin getApplAdmin() throws RemoteException, CreateException, NamingException {
        // Looks up the home under the fully qualified ApplAdmin interface name; every call creates
        // a new bean, which createImportXML removes in its finally block.
        Object object = new InitialContext(env).lookup(com.ixnovia.plaant.dbdef.ApplAdmin.class.getName());
        ApplAdminHome home = (ApplAdminHome) object;
        return home.create();
    }

    public String getName() {
        return "CreateImportXML";
    }

    public String getDescription() {
        return "Creates the import XML document for the desk '" + desk + "'.";
    }

    public String getId() {
        return "com.ixnovia.repository.impl.plaant.activities.createImportXML";
    }

    public boolean requiresInput(Active target) {
        return true;
    }

    public boolean producesOutput(Active target) {
        return true;
    }

    public boolean requiresMarshalling() {
        return false;
    }

    public ActivityTool getActivityTool(Component parentComponent, ActivityEditor activityEditor) {
        return null;
    }
}
