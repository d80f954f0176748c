/*
 * Exports the sample Customer desk through FullPlaantExporter. A naming context logged in as admin
 * supplies a DbBrowser, and the desk's default metadata is built from that browser. An anonymous
 * connector hands the exporter the same browser and the desk's DbObject. The test checks the
 * Customer element line of the DTD, that DeskExportDTDFactory produces a DTD with items, and the
 * XML of the third key's record.
 */
package com.ixnovia.plaant.export;

import com.ixnovia.exchange.ExternalContextServerPublic;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.DeskExportDTDFactory;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.metadata.MetadataImpl;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The DTD and the record documents of the sample customers, by the desk's default metadata.
 */
public class FullPlaantExporterTest {

    /**
     * Desk name shared by the metadata, the exporter and the DTD factory.
     */
    private static final String DESK = "com.ixnovia.erp.customer.Customer";

    @Test
    public void dtdAndRecordsOfTheCustomers() throws Exception {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory");
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "123");
        ExternalContextServerPublic server = new ExternalContextServerPublic(new InitialContext(env));
        final DbBrowser browser = server.getDbBrowser();
        MetadataImpl mtd = new MetadataImpl(DESK, browser);
        PlaantExportConnector connector = new PlaantExportConnector() {
            // The browser's RemoteException is wrapped in PlaantExporterException, the only
            // checked exception this method declares.
            public DbObject getDbObject(String deskName) throws PlaantExporterException {
                try {
                    return browser.findObject(deskName);
                } catch (RemoteException e) {
                    throw new PlaantExporterException(e);
                }
            }

            public DbBrowser getDbBrowser() {
                return browser;
            }
        };
        // The English locale matches the localized attributes, such as Name and Active, checked
        // below.
        FullPlaantExporter exporter = new FullPlaantExporter(connector, DESK, mtd, Locale.ENGLISH, false, false, true);

        String dtd = exporter.generateDTD();
        // Each child of Customer is optional, marked with ?, and must appear in exactly this
        // order.
        assertTrue(dtd, dtd.indexOf("<!ELEMENT ns0:Customer (ns0:name?,ns0:email?,ns0:city?,ns0:category?,ns0:active?,ns0:notes?)>") >= 0);
        assertTrue(new DeskExportDTDFactory(browser).newDTD(DESK, mtd).items.size() > 0);

        List keys = server.getKeys(mtd);
        // keys.get(2) is the third record, Cedar Partners; it is fetched through the server's desk
        // by that key.
        String xml = exporter.exportOneRecord(server.getDesk().getRecordConnector((PlaantUniqueKey) keys.get(2)), new int[1]).asXML();
        assertTrue(xml, xml.indexOf("<ns0:name localized=\"Name\">Cedar Partners</ns0:name>") > 0);
        // The boolean active field is exported as the word No.
        assertTrue(xml, xml.indexOf("<ns0:active localized=\"Active\">No</ns0:active>") > 0);
    }
}
