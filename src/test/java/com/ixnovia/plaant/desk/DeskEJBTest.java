/*
 * Exercises the Desk bean with the sample project's seeded data. The first test builds Customer
 * metadata from a properties file, registers it with the desk, and reads a page, the total row
 * count and one record. The second moves a seeded order through one state-machine transition. The
 * third sends a mail with an attachment and searches the files in target/test-mail for it. The
 * fourth applies a record connector to an entity that was never loaded.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.impl.ExternalContextServer;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantUniqueKeyImpl;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.util.PlaantUtilities;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.naming.InitialContext;

import ejbhost.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The seeded records of the sample project come back through the Desk bean.
 */
public class DeskEJBTest {

    @Test
    public void seededCustomersComeBackInAPage() throws Exception {
        Properties props = new Properties();
        // The resource must be on the test class path: Properties.load throws NullPointerException
        // when getResourceAsStream returns null.
        props.load(getClass().getClassLoader().getResourceAsStream("plaantExternal/plaantTest.properties"));
        ExternalContextServer context = new ExternalContextServer(props);
        // Metadata for the Customer desk, built by the Metadata factory the context returns.
        Metadata metadata = (Metadata) context.getFactory(Metadata.class).create("com.ixnovia.erp.customer.Customer");
        Desk desk = PlaantUtilities.getDeskCtx(new InitialContext());

        // The desk must learn of the metadata before getPage asks for rows by it.
        desk.metadataChanged(metadata, null, null, new PlaantMemoryContainer(), true, true);
        // A page size of 10 exceeds the three seeded customers, so one page holds them all. That
        // is why the page size and the total row count below are both 3.
        List page = desk.getPage(metadata, null, true, 10, true, null, null, new PlaantMemoryContainer());

        assertEquals(3, page.size());
        assertEquals(3, desk.getTotalRowCount(metadata, null, null));
        // The page entry only supplies the primary key; the desk fetches the record connector
        // again by that key, and the name field is read from it.
        RecordConnector first = desk.getRecordConnector(((RecordConnector) page.get(0)).getPrimaryKey());
        assertEquals("Alder and Sons", first.getFieldConnector("name").getValue());
    }

    @Test
    public void seededOrderTakesItsFirstTransition() throws Exception {
        // Host.get() is called before the naming lookup; its result is not kept.
        Host.get();
        Desk desk = PlaantUtilities.getDeskCtx(new InitialContext());
        // Key of the seeded order: the Order domain with key value 1.
        PlaantUniqueKey order = new PlaantUniqueKeyImpl(new DomainImpl("com.ixnovia.erp.sales.Order"), new Integer(1));
        // the seeded order is in the initial state of the state machine Order of /defs/model.xml
        assertEquals("New", desk.getCurrentState(order));
        // Runs the transition named confirm with an empty parameter map, as user admin.
        desk.doTransition(order, "confirm", new HashMap(), "admin");
        assertEquals("Confirmed", desk.getCurrentState(order));
    }

    @Test
    public void aMessageCarriesTheFilesAttachedToIt() throws Exception {
        Host.get();
        // The attachment is written before sending; mkdirs creates target/test-attachments when it
        // is absent.
        File file = new File("target/test-attachments/prices.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "Green tea 4.20".getBytes("UTF-8"));
        // The current time makes the subject unique, so a mail left by an earlier run can't match
        // it.
        String subject = "Price list " + System.currentTimeMillis();
        new EntityImplInternal().sendMessage("admin@shop.example", new String[] {"admin@shop.example"}, subject,
            "The price list is attached.", new File[] {file}, "localhost");
        // listFiles returns null when the directory does not exist; the loop condition allows for
        // that, and the test then fails below.
        File[] mails = new File("target/test-mail").listFiles();
        for (int i = 0; mails != null && i < mails.length; i++) {
            String mail = new String(Files.readAllBytes(mails[i].toPath()), "UTF-8");
            // Only the mail containing this subject is checked; the attachment's text must appear
            // in it, and the first match ends the test.
            if (mail.indexOf(subject) >= 0) {
                assertTrue(mail, mail.indexOf("Green tea 4.20") >= 0);
                return;
            }
        }
        // Reached when no file holds the subject or the directory is missing.
        fail("no mail " + subject + " in target/test-mail");
    }

    @Test
    public void aCollectionSetOnAFreshEntityIsApplied() throws Exception {
        EntityImplInternal entity = new EntityImplInternal();
        // The fresh entity first gets an empty collection under items; the connector below then
        // brings a different collection under the same field.
        entity.setCollection("items", new PrimaryKeyCollection());
        PrimaryKeyCollection items = new PrimaryKeyCollection();
        RecordConnector rc = new RecordConnectorImpl();
        rc.addFieldConnector(new FieldConnectorImpl("items", items));
        entity.applyRecordConnector(null, rc);
        // assertSame requires the change map to hold the very collection from the connector, not
        // merely an equal one.
        assertSame(items, entity.getFieldsChanges().get("items"));
    }
}
