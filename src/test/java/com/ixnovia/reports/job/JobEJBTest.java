/*
 * Runs report jobs end to end through JobEJB into a memory destination. An in-memory source device
 * sends two XML records. Either an Xslt device turns them into CSV with a header line, or the
 * xmlappender storage filter wraps them into one XML report. Each test builds its chain from an
 * inline reports model and writes the stylesheets at the paths that chain names, inside a
 * temporary folder. The job gets that folder's URI as its ServerUrl parameter. A monitor cancelled
 * before the start shows that such a job reports CANCELLED and stores nothing.
 */
package com.ixnovia.reports.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.apimodel.impl.ReportsModelFactoryImpl;
import com.ixnovia.reports.device.AbstractDevice;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.reports.persistence.MemoryDestination;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JobEJBTest {

    /** Source device handing on the records given in memory, one block each. */
    public static class RecordsDevice extends AbstractDevice {
        /**
         * Each record is a whole XML document. In the CSV chain, every child element becomes one
         * column.
         */
        static final String[] RECORDS = {
            "<person><name>Anna</name><city>Brno</city></person>",
            "<person><name>Petr</name><city>Praha</city></person>" };
        /**
         * Index of the next record to hand out. It only grows, so one device instance emits each
         * record once.
         */
        int next;

        /**
         * No content type is accepted, so nothing can feed this device.
         */
        public boolean acceptContentType(String contentType) {
            return false;
        }

        /**
         * Tells the next device in the chain that the blocks carry XML.
         */
        public String getContentType() {
            return "text/xml";
        }

        /**
         * Returns null, which ends the stream, when cancelled or after the last record. Otherwise
         * it wraps the next record's bytes, encoded in the platform charset, in a Block.
         */
        public Block read() throws ReportException {
            if (isCancelled() || next == RECORDS.length) {
                return null;
            }
            return new Block(RECORDS[next++].getBytes());
        }
    }

    /**
     * Shared stylesheet head. The text output method makes the templates emit raw CSV lines with
     * no XML declaration.
     */
    private static final String XSL_HEAD = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:output method=\"text\" media-type=\"text/plain\"/>";

    /**
     * Chain 0 sends the records through the Xslt device with a header template, a per-record
     * template and an empty end template. Chain 1 stores the raw records with the xmlappender
     * filter.
     */
    private static final String REPORTS = "<reports>"
            + "<chain name=\"People\" storageFilter=\"plain\">"
            + "<device class=\"com.ixnovia.reports.job.JobEJBTest$RecordsDevice\"/>"
            + "<device class=\"com.ixnovia.reports.device.Xslt\">"
            + "<param location=\"http://www.ixnovia.com/reports/device/xslt/params/beginTemplate/\">/defs/reports/xslt/csv-headers.xslt</param>"
            + "<param location=\"http://www.ixnovia.com/reports/device/xslt/params/runTemplate/\">/defs/reports/xslt/csv.xslt</param>"
            + "<param location=\"http://www.ixnovia.com/reports/device/xslt/params/endTemplate/\"></param>"
            + "</device></chain>"
            + "<chain name=\"Dump\" storageFilter=\"xmlappender\">"
            + "<device class=\"com.ixnovia.reports.job.JobEJBTest$RecordsDevice\"/>"
            + "</chain></reports>";

    /**
     * A fresh folder for each test, deleted afterwards, so stylesheets written by one test never
     * reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void write(File dir, String name, String text) throws Exception {
        FileOutputStream os = new FileOutputStream(new File(dir, name));
        os.write(text.getBytes("UTF-8"));
        os.close();
    }

    private JobSpecification job(int chain, CancelMonitor monitor) throws Exception {
        File xslt = tmp.newFolder("defs", "reports", "xslt");
        // For a record with children name and city, this template writes their element names
        // joined by semicolons and then a newline: name;city.
        write(xslt, "csv-headers.xslt", XSL_HEAD + "<xsl:template match=\"/*\"><xsl:for-each select=\"*\">"
                + "<xsl:value-of select=\"name()\"/><xsl:if test=\"position() != last()\">;</xsl:if></xsl:for-each>"
                + "<xsl:text>&#10;</xsl:text></xsl:template></xsl:stylesheet>");
        // The same walk, but it writes each child's text, which gives one CSV row per record.
        write(xslt, "csv.xslt", XSL_HEAD + "<xsl:template match=\"/*\"><xsl:for-each select=\"*\">"
                + "<xsl:value-of select=\".\"/><xsl:if test=\"position() != last()\">;</xsl:if></xsl:for-each>"
                + "<xsl:text>&#10;</xsl:text></xsl:template></xsl:stylesheet>");
        // Parses the inline model and picks a chain by index: 0 for the CSV chain, 1 for the XML
        // dump.
        Chain c = new ReportsModelFactoryImpl().newReportsModel(new ByteArrayInputStream(REPORTS.getBytes("UTF-8"))).getChains()[chain];
        Map params = new HashMap();
        // The temporary root, given as a file URI, is the ServerUrl, and the stylesheets were
        // written below it at the chain's paths.
        params.put("ServerUrl", tmp.getRoot().toURI().toString());
        // With DestEnum.MEMORY, the client destination is a MemoryDestination, whose bytes can be
        // read back after start returns.
        return new JobSpecification("job", c, DestEnum.MEMORY, params, false, false, false, false,
                new ArrayList(), Locale.ENGLISH, null, monitor, null);
    }

    @Test
    public void csvChainWritesHeaderAndRowsToMemory() throws Exception {
        JobSpecification js = job(0, new ExplicitCancelMonitor());
        // start returns the final job state as text. The output is the header line followed by one
        // row per record, each ending in a newline.
        assertEquals("FINISHED", new JobEJB().start(js, false));
        assertEquals("name;city\nAnna;Brno\nPetr;Praha\n",
                new String(((MemoryDestination) js.getClientDestination()).getBytes(), "UTF-8"));
    }

    @Test
    public void xmlAppenderPutsBlocksUnderOneReport() throws Exception {
        JobSpecification js = job(1, new ExplicitCancelMonitor());
        new JobEJB().start(js, false);
        String xml = new String(((MemoryDestination) js.getClientDestination()).getBytes(), "UTF-8");
        // Splitting on a tag gives one piece more than it has occurrences, so this checks for two
        // person elements and one report wrapper.
        assertEquals(2, xml.split("<person>").length - 1);
        assertEquals(1, xml.split("<report>").length - 1);
    }

    @Test
    public void cancelledJobStoresNothing() throws Exception {
        CancelMonitor monitor = new ExplicitCancelMonitor();
        // Cancelled before the job starts, so the device's first read already returns null.
        monitor.cancel();
        JobSpecification js = job(0, monitor);
        assertEquals("CANCELLED", new JobEJB().start(js, false));
        // No bytes were ever stored, so getBytes gives null rather than an empty array.
        assertNull(((MemoryDestination) js.getClientDestination()).getBytes());
    }
}
