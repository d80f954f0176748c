/*
 * Round-trips the customer desk through CSV on a server reached by a JNDI login. Export writes a
 * header line with the desk name, a column line, and one semicolon-separated line per record.
 * Import reads such lines through a CSV exporter into the server merger. Both directions use the
 * same metadata XML, so the columns line up. The second test checks that an empty CSV changes
 * nothing, by comparing full exports taken before and after.
 */
package com.ixnovia.exchange.csv;

import com.ixnovia.exchange.ExternalContextExporter;
import com.ixnovia.exchange.ExternalContextServerPublic;
import com.ixnovia.exchange.View;
import com.ixnovia.exchange.io.ExternalContextMerger;
import com.ixnovia.exchange.io.ExternalContextMergerTest;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.sync.Sort;
import com.ixnovia.plaant.sync.impl.DefaultSynchronizer;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The sample customers written as CSV by the columns of the desk's default metadata, and a CSV
 * line read back into the desk.
 */
public class CSVMergerTest {

    private static final String DESK = "com.ixnovia.erp.customer.Customer";

    /**
     * Builds the desk's metadata and a sort over all its keys, then drives a synchronizer from a
     * server exporter with an empty view into a CSV merger that writes to a string.
     */
    private static String exportCsv(InitialContext ctx, ExternalContextServerPublic server, String metadata) throws Exception {
        MetadataImpl md = new MetadataImpl(DESK, server.getDbBrowser());
        Sort sort = ExternalContextMergerTest.sort(server.getKeys(md), md.getDomain());
        StringWriter out = new StringWriter();
        DefaultSynchronizer.newInstance().synchronize(new ExternalContextExporter(server, new View(), sort, 0),
                                                      new CSVMerger(new CSVWriter(out), ctx, metadata));
        return out.toString();
    }

    /**
     * The reverse of exportCsv: the CSV side is the source and the server merger is the target.
     */
    private static void importCsv(InitialContext ctx, String metadata, String csv) throws Exception {
        CSVExporter exporter = new CSVExporter(new CSVReader(new StringReader(csv)), ctx, metadata);
        DefaultSynchronizer.newInstance().synchronize(exporter, new ExternalContextMerger(ctx));
    }

    private static InitialContext login() throws Exception {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory");
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "123");
        return new InitialContext(env);
    }

    @Test
    public void customersGoToCsvAndANewLineComesBack() throws Exception {
        InitialContext ctx = login();
        ExternalContextServerPublic server = new ExternalContextServerPublic(ctx);
        String metadata = new MetadataImpl(DESK, server.getDbBrowser()).convertToXml();

        String csv = exportCsv(ctx, server, metadata);
        // Splitting on an optional carriage return accepts both line endings, and trim drops the
        // final line break.
        String[] lines = csv.trim().split("\r?\n");
        assertEquals("#" + DESK, lines[0]);
        assertEquals("name;email;city;category;active;notes", lines[1]);
        // lines[2] holds the first record, so lines[3] is the second. Empty notes leave a trailing
        // semicolon.
        assertEquals("Birch Retail;shop@birch.example;Praha;retail;true;", lines[3]);

        // Only the header and column lines are reused, followed by one new customer, so the import
        // adds exactly one record.
        String in = lines[0] + "\n" + lines[1] + "\nDogwood Ltd;hello@dogwood.example;Plzen;retail;false;New.\n";
        importCsv(ctx, metadata, in);

        lines = exportCsv(ctx, server, metadata).trim().split("\r?\n");
        // Six lines are the header, the column line and four records, with the new customer last.
        assertEquals(6, lines.length);
        assertEquals("Dogwood Ltd;hello@dogwood.example;Plzen;retail;false;New.", lines[5]);
    }

    @Test
    public void anEmptyCsvFileImportsNothing() throws Exception {
        InitialContext ctx = login();
        ExternalContextServerPublic server = new ExternalContextServerPublic(ctx);
        String metadata = new MetadataImpl(DESK, server.getDbBrowser()).convertToXml();
        String before = exportCsv(ctx, server, metadata);

        // An empty string gives the reader no header or column line; the import must still finish
        // without adding anything.
        importCsv(ctx, metadata, "");

        assertEquals(before, exportCsv(ctx, server, metadata));
    }
}
