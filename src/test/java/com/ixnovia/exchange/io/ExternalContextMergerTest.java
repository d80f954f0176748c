/*
 * Exercises exchange XML. export drives a synchronizer from a server exporter into a record writer
 * that produces XML. importXml feeds that XML through a record reader into the server merger, and
 * a second export shows what the merger changed. One test pipes hand-written XML straight from
 * reader to writer to check that two records referring to each other are written once each. The
 * last two tests check that closing a reader or a writer lets go of its file, by searching the
 * process's open file descriptors.
 */
package com.ixnovia.exchange.io;

import com.ixnovia.exchange.ExternalContextExporter;
import com.ixnovia.exchange.ExternalContextServerPublic;
import com.ixnovia.exchange.View;
import com.ixnovia.exchange.uitls.XmlStreamLS;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Sort;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DefaultSynchronizer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Records of the sample desks go out as exchange XML and come back in through the merger.
 */
public class ExternalContextMergerTest {

    static InitialContext login() throws Exception {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory");
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "123");
        // The returned context serves both the server facade and the merger.
        return new InitialContext(env);
    }

    /** Exports every record of the desk, with only the view's fields when names are given. */
    static String export(InitialContext ctx, String desk, String[] names) throws Exception {
        ExternalContextServerPublic server = new ExternalContextServerPublic(ctx);
        // The metadata comes from the server's factory for the desk name, and the sort covers
        // every key the server returns for it.
        Metadata md = (Metadata) server.getFactory(Metadata.class).create(desk);
        View view = new View();
        // Each name registers one field in the view; an empty array leaves the view empty.
        for (int i = 0; i < names.length; i++) {
            view.registerView(names[i]);
        }
        ExternalContextExporter exporter = new ExternalContextExporter(server, view, sort(server.getKeys(md), md.getDomain()), 0);
        StringWriter out = new StringWriter();
        // The XML writer wraps the string writer, so the whole document ends up in out.
        RecordWriterMerger merger = new RecordWriterMerger(new RecordWriter(XmlStreamLS.createXMLWriter(out)));
        DefaultSynchronizer.newInstance().synchronize(exporter, merger);
        return out.toString();
    }

    /**
     * Adapts the key list to Sort by index, holding the list itself rather than a copy. getKey
     * casts each element, so the list must hold only UniqueKey objects. The method is public
     * because the CSV test builds its sort with it.
     */
    public static Sort sort(final List keys, final Domain domain) {
        return new Sort() {
            public int getSize() {
                return keys.size();
            }

            public UniqueKey getKey(int pos) {
                return (UniqueKey) keys.get(pos);
            }

            public Domain getDomain() {
                return domain;
            }
        };
    }

    static void importXml(InitialContext ctx, String xml) throws Exception {
        // The reader takes a byte stream, so the text is encoded as UTF-8 first.
        RecordReader reader = new RecordReader(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        // Reader records are the source and the server merger is the target.
        DefaultSynchronizer.newInstance().synchronize(new RecordReaderExporter(reader), new ExternalContextMerger(ctx));
    }

    @Test
    public void customersGoOutAndAnUnknownNameComesBackAsANewCustomer() throws Exception {
        InitialContext ctx = login();
        String customer = "com.ixnovia.erp.customer.Customer";
        String xml = export(ctx, customer, new String[0]);
        // Passing the export as the message prints it in full if the assertion fails.
        assertTrue(xml, xml.indexOf(">Birch Retail<") > 0);

        // Renaming the key field makes the record unknown to the merger. It must be added as a new
        // customer rather than update Birch Retail, which stays.
        importXml(ctx, xml.replace(">Birch Retail<", ">Birch Wholesale<"));

        String after = export(ctx, customer, new String[0]);
        assertTrue(after, after.indexOf(">Birch Retail<") > 0);
        assertTrue(after, after.indexOf(">Birch Wholesale<") > 0);
        // Split pieces minus one counts the opening tags: four customers after the import.
        assertEquals(4, after.split("<customer:com.ixnovia.erp.customer.Customer").length - 1);
    }

    @Test
    public void ordersWithReferencesAndLinesAreMatchedAndUpdated() throws Exception {
        InitialContext ctx = login();
        String order = "com.ixnovia.erp.sales.Order";
        // Only these fields are exported, including the customer reference and the order lines.
        String[] view = {"orderNo", "customer", "lines", "priority"};
        String xml = export(ctx, order, view);
        // An order line with ID 3 shows that lines are written nested inside their order.
        assertTrue(xml, xml.indexOf("<orderline:ID>3</orderline:ID>") > 0);

        importXml(ctx, xml.replace(">high<", ">urgent<"));

        String after = export(ctx, order, view);
        // After changing high to urgent, the new export must equal the edited text exactly. That
        // means the merger matched the existing orders, references and lines and added none.
        assertEquals(xml.replace(">high<", ">urgent<"), after);
    }

    @Test
    public void aTeamAndItsPlayerReferringToEachOtherAreWrittenOnceEach() throws Exception {
        // Team Lions lists player Ann by unique key, and Ann refers back to Lions, so the two
        // records form a cycle.
        String xml = "<?xml version=\"1.0\" ?><pe:export xmlns:pe=\"http://www.exporter.example/export\">"
            + "<team:Team xmlns:team=\"Team\" xmlns:player=\"Player\" chain=\"team,player\">"
            + "<team:name type=\"Text\" pkey=\"true\">Lions</team:name><team:players table=\"Player\">"
            + "<player:unique-key><player:name type=\"Text\">Ann</player:name></player:unique-key></team:players></team:Team>"
            + "<player:Player xmlns:player=\"Player\" xmlns:team=\"Team\"><player:name pkey=\"true\">Ann</player:name>"
            + "<player:team reference=\"Team\"><team:unique-key><team:name>Lions</team:name></team:unique-key></player:team>"
            + "</player:Player></pe:export>";
        RecordReader reader = new RecordReader(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        StringWriter out = new StringWriter();
        // Reader goes straight to writer, with no server involved.
        DefaultSynchronizer.newInstance().synchronize(new RecordReaderExporter(reader), new RecordWriterMerger(new RecordWriter(XmlStreamLS.createXMLWriter(out))));
        String after = out.toString();
        // The trailing space matches only start tags that carry attributes. It does not match the
        // closing tag or the namespace declarations, so each record must appear once.
        assertEquals(after, 1, after.split(":Team ").length - 1);
        assertEquals(after, 1, after.split(":Player ").length - 1);
    }

    @Test
    public void closingAReaderOfAnExchangeFileReleasesTheFile() throws Exception {
        File file = File.createTempFile("exchange", ".xml");
        // The temporary file is removed when the JVM exits, even if an assertion fails first.
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        out.write("<?xml version=\"1.0\" ?><pe:export xmlns:pe=\"http://www.exporter.example/export\"/>");
        out.close();
        // The reader is opened by path and closed straight away on a document with an empty export
        // element.
        new RecordReader(file.getPath()).close();
        assertNotOpen(file);
    }

    @Test
    public void closingAWriterOfAnExchangeFileReleasesTheFile() throws Exception {
        File file = File.createTempFile("exchange", ".xml");
        file.deleteOnExit();
        RecordWriter out = new RecordWriter(XmlStreamLS.createXMLFileWriter(file));
        // startDocument and endDocument write a complete empty document before close.
        out.startDocument();
        out.endDocument();
        out.close();
        assertNotOpen(file);
    }

    static void assertNotOpen(File file) throws Exception {
        // the process's open files, as links to their paths
        File[] open = new File("/proc/self/fd").listFiles();
        // Each entry is a symbolic link, and its canonical path is the file it points to, so a
        // match means the file is still open. Comparing canonical paths on both sides also
        // resolves any link in the temporary directory's path. Where the directory does not exist,
        // listFiles returns null and the loop throws a NullPointerException.
        for (int i = 0; i < open.length; i++) {
            assertTrue(open[i].getCanonicalPath(), !open[i].getCanonicalPath().equals(file.getCanonicalPath()));
        }
    }
}
