package com.ixnovia.plaant.dbdef;

import com.ixnovia.repository.RepositoryDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Splits an import XML document, as CreateImportXMLActivity writes it, into records and hands
 * each to ApplAdmin.importOneXMLRecord:
 * <pre>
 * &lt;desk name="pkg.Desk"&gt;
 *   &lt;fields&gt;...header...&lt;/fields&gt;
 *   &lt;objects&gt;&lt;object_Desk&gt;...&lt;/object_Desk&gt;...&lt;/objects&gt;
 * &lt;/desk&gt;
 * </pre>
 * The fields element goes first as the header, then every child of objects as one record. A
 * record that fails is reported and the import goes on with the next one.
 */
public class ImportDataSAXDivider {

    private Properties env;

    public ImportDataSAXDivider() {
        this(null);
    }

    /**
     * @param env environment of the initial context the ApplAdmin bean is looked up in
     */
    public ImportDataSAXDivider(Properties env) {
        this.env = env;
    }

    /**
     * Imports the records of doc and returns the report lines; they are also written to logDoc,
     * appended to it when appendLog is set. locDate is passed on to the import of each record.
     */
    public Collection divideFile(RepositoryDocument doc, RepositoryDocument logDoc, boolean appendLog, boolean locDate)
            throws IOException, NamingException, CreateException, RemoveException {
        ApplAdminHome home = (ApplAdminHome) new InitialContext(env).lookup(ApplAdmin.class.getName());
        ApplAdmin applAdmin = home.create();
        Divider divider = new Divider(applAdmin, locDate);
        try {
            divider.report.add("Import of " + doc.getPath());
            try {
                doc.parse(divider);
            } catch (SAXException e) {
                if (e.getException() instanceof IOException) {
                    throw (IOException) e.getException();
                }
                divider.report.add("Wrong XML format: " + e.getMessage());
            } catch (ParserConfigurationException e) {
                throw new IOException(e.toString());
            }
            divider.report.add("Records imported: " + divider.imported + ", failed: " + divider.failed);
        } finally {
            applAdmin.remove();
        }

        OutputStream out = logDoc.getOutputStream(appendLog);
        try {
            for (Iterator it = divider.report.iterator(); it.hasNext();) {
                out.write((it.next() + "\n").getBytes("UTF-8"));
            }
        } finally {
            out.close();
        }
        return divider.report;
    }

    /**
     * Rebuilds the text of the header and of each record while parsing and sends it on when the
     * element ends.
     */
    static class Divider extends DefaultHandler {

        private ApplAdmin applAdmin;
        private boolean locDate;
        private String deskName;
        private int depth;
        private boolean inObjects;
        private boolean inHeader;
        private StringBuffer record;
        Collection report = new ArrayList();
        int imported;
        int failed;

        Divider(ApplAdmin applAdmin, boolean locDate) {
            this.applAdmin = applAdmin;
            this.locDate = locDate;
        }

        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
            depth++;
            if (depth == 1) {
                deskName = atts.getValue("name");
            } else if (depth == 2) {
                if (qName.equals("fields")) {
                    inHeader = true;
                    record = new StringBuffer();
                } else if (qName.equals("objects")) {
                    inObjects = true;
                }
            } else if (depth == 3 && inObjects) {
                record = new StringBuffer();
            }
            if (record != null) {
                record.append('<').append(qName);
                for (int i = 0; i < atts.getLength(); i++) {
                    record.append(' ').append(atts.getQName(i)).append("=\"");
                    escape(atts.getValue(i), record);
                    record.append('"');
                }
                record.append('>');
            }
        }

        public void characters(char[] ch, int start, int length) {
            if (record != null) {
                escape(new String(ch, start, length), record);
            }
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (record != null) {
                record.append("</").append(qName).append('>');
            }
            if (depth == 2 && inHeader) {
                send(record.toString(), true);
                inHeader = false;
                record = null;
            } else if (depth == 2 && inObjects) {
                inObjects = false;
            } else if (depth == 3 && inObjects) {
                send(record.toString(), false);
                record = null;
            }
            depth--;
        }

        private void send(String xml, boolean isHeader) throws SAXException {
            try {
                applAdmin.importOneXMLRecord(deskName, xml, isHeader, locDate);
                if (isHeader) {
                    report.add("Header of desk " + deskName + " read");
                } else {
                    imported++;
                }
            } catch (ImportDataException e) {
                if (isHeader) {
                    report.add("Header: " + e.getMessage());
                } else {
                    failed++;
                    report.add("Record " + (imported + failed) + ": " + e.getMessage());
                }
            } catch (IOException e) {
                throw new SAXException(e);
            }
        }

        private static void escape(String text, StringBuffer buff) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '<') buff.append("&lt;");
                else if (c == '>') buff.append("&gt;");
                else if (c == '&') buff.append("&amp;");
                else if (c == '"') buff.append("&quot;");
                else buff.append(c);
            }
        }
    }
}
