/*
 * Checks that sample orders travel between the application, reached through a naming context, and
 * an XML pool in a temporary folder, in both directions. Most tests first fill a fresh pool
 * through ordersInANewPool, which runs DefaultSynchronizer from a PlaantContainer exporter into a
 * DefaultMerger over XMLContainerFactory. They then read the pool back through a fresh
 * XMLContainer's sort or a DefaultExporter visitor. Tests that write into the application share
 * its data through the context, so they undo their own changes or restore them by synchronizing.
 * renamedFirstOrder turns the pool's first order into a record the application does not hold yet.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.exchange.sync.implschema.MetaSchema;
import com.ixnovia.plaant.desk.container.impl.InitialContextPlaantContainerFactory;
import com.ixnovia.plaant.sync.ContainerFactory;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RecordVisitor;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.Sort;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DefaultExporter;
import com.ixnovia.plaant.sync.impl.DefaultMerger;
import com.ixnovia.plaant.sync.impl.DefaultSynchronizer;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.sync.impl.plaant.PlaantContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The sample orders synchronized from the application into an XML pool and read back from it.
 */
public class XMLContainerTest {

    /**
     * Each test gets its own directory, removed afterwards; newFolder("pool") fails if that folder
     * already exists, so a test can build at most one pool.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ordersWithTheirLinesGoIntoThePoolAndComeBack() throws Exception {
        String order = "com.ixnovia.erp.sales.Order";
        File pool = folder.newFolder("pool");
        XMLPoolConfiguration conf = new XMLPoolConfiguration();
        conf.setRootPath(pool.getAbsolutePath());

        PlaantContainer source = new PlaantContainer(new InitialContext(env()));
        DefaultSynchronizer.newInstance().synchronize(new DefaultExporter(source, order), new DefaultMerger(new XMLContainerFactory(conf)));
        // The index file shows that the merger committed the synchronized records to the pool's
        // root path.
        assertEquals(true, new File(pool, "index.xml").exists());

        final List orders = new ArrayList();
        // Only records of the order domain are kept, so the count below holds orders even if the
        // exporter visits records of other domains.
        new DefaultExporter(new XMLContainer(conf), order).accept(new RecordVisitor() {
            public Object visit(Record record, Object data) {
                if (record.getDomain().getQName().equals("com.ixnovia.erp.sales.Order")) {
                    orders.add(record);
                }
                return data;
            }
        }, null);
        assertEquals(3, orders.size());
        // Lines are counted as the keys of every TABLE field across the three orders; the sample
        // has four in all.
        int lines = 0;
        for (int i = 0; i < orders.size(); i++) {
            Field[] fields = ((Record) orders.get(i)).getFields();
            for (int f = 0; f < fields.length; f++) {
                if (fields[f].getType() == Field.TABLE) {
                    UniqueKey[] keys = ((TableField) fields[f]).getKeys();
                    for (int j = 0; j < keys.length; j++) {
                        assertNotNull(keys[j]);
                        lines++;
                    }
                }
            }
        }
        assertEquals(4, lines);
    }

    /**
     * The pool goes back into the database after ORD-...-0003 left it: each order keeps its own
     * lines, and the new one comes back with its line.
     */
    @Test
    public void ordersWithTheirLinesComeBackFromThePoolOneOfThemNew() throws Exception {
        InitialContext ctx = new InitialContext(env());
        String order = "com.ixnovia.erp.sales.Order";
        XMLPoolConfiguration conf = ordersInANewPool(ctx, order);
        // The sort lists the order keys held in the pool, and each key's fields carry orderNo for
        // the value helper.
        Sort sort = new XMLContainer(conf).getSort(null, new DomainImpl(order));
        for (int i = 0; i < sort.getSize(); i++) {
            if (value(sort.getKey(i).getFields(), "orderNo").endsWith("-0003")) {
                // The order ending in -0003 is removed from the application, not from the pool, so
                // the synchronization below must create it anew there.
                new PlaantContainer(ctx).remove(sort.getKey(i));
            }
        }

        // The direction is reversed here: the pool exports and the application's container factory
        // merges.
        DefaultSynchronizer.newInstance().synchronize(new DefaultExporter(new XMLContainer(conf), order), new DefaultMerger(new InitialContextPlaantContainerFactory(ctx)));

        final DefaultExporter target = new DefaultExporter(new PlaantContainer(ctx), order);
        final List lines = new ArrayList();
        target.accept(new RecordVisitor() {
            public Object visit(Record record, Object data) {
                Field[] fields = record.getFields();
                for (int f = 0; f < fields.length; f++) {
                    if (fields[f].getType() == Field.TABLE) {
                        UniqueKey[] keys = ((TableField) fields[f]).getKeys();
                        for (int j = 0; j < keys.length; j++) {
                            try {
                                String no = value(fields, "orderNo");
                                // Each line becomes the last digit of its order number, a colon
                                // and the line's quantity; for example, a line of quantity 1 under
                                // order ...-0003 gives "3:1".
                                lines.add(no.substring(no.length() - 1) + ":" + value(target.get(keys[j]).getFields(), "quantity"));
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
                return data;
            }
        }, null);
        // Sorting makes the assertion independent of the order in which the orders and their lines
        // are visited.
        java.util.Collections.sort(lines);
        // Order 1 has two lines and orders 2 and 3 one each, the same four lines counted in the
        // first test.
        assertEquals("[1:1, 1:4, 2:2, 3:1]", lines.toString());
    }

    /**
     * A customer that PlaantContainer.exists reported absent is created with the order that
     * references it, so the order keeps its customer.
     */
    @Test
    public void aCustomerFoundAbsentComesWithTheOrderReferencingIt() throws Exception {
        InitialContext ctx = new InitialContext(env());
        String order = "com.ixnovia.erp.sales.Order";
        XMLPoolConfiguration conf = ordersInANewPool(ctx, order);
        XMLContainer pool = new XMLContainer(conf);
        Record rec = renamedFirstOrder(pool, order);
        // The order's customer reference carries a key; giving it a name the application lacks
        // makes exists report it absent.
        UniqueKey customer = ((ReferenceField) rec.getField("customer")).getKey();
        ((SimpleField) customer.getField("name")).setValue("Pine Traders");

        PlaantContainer target = new PlaantContainer(ctx);
        assertEquals(false, target.exists(customer));
        // Inserting the order alone must bring the referenced customer into the application too.
        target.insert(rec);
        try {
            assertEquals(true, new PlaantContainer(ctx).exists(customer));
        } finally {
            // The order is removed before its customer, and the customer only if it exists, so a
            // failed insert does not throw here and hide the real error.
            new PlaantContainer(ctx).remove(rec.getKey());
            if (new PlaantContainer(ctx).exists(customer)) {
                new PlaantContainer(ctx).remove(customer);
            }
        }
    }

    /** An order inserted into the pool and rolled back is not written into it. */
    @Test
    public void rollbackDiscardsABufferedInsert() throws Exception {
        String order = "com.ixnovia.erp.sales.Order";
        XMLPoolConfiguration conf = ordersInANewPool(new InitialContext(env()), order);
        XMLContainer pool = new XMLContainer(conf);
        Record rec = renamedFirstOrder(pool, order);
        pool.insert(rec);
        // A fresh container reads the pool from disk, so three orders there mean the buffered
        // insert was never written.
        pool.rollback();
        assertEquals(3, new XMLContainer(conf).getSort(null, new DomainImpl(order)).getSize());
    }

    /** The same for the older index: an order inserted through it and rolled back does not exist. */
    @Test
    public void theOlderIndexRollbackDiscardsABufferedInsert() throws Exception {
        String order = "com.ixnovia.erp.sales.Order";
        XMLPoolConfiguration conf = ordersInANewPool(new InitialContext(env()), order);
        XMLContainer pool = new XMLContainer(conf);
        Record rec = renamedFirstOrder(pool, order);
        // The older index is built over the same pool, with a schema taken from the pool's
        // configuration.
        IndexImpl index = new IndexImpl(pool, new MetaSchema(conf));
        index.insert(rec);
        index.rollback();
        assertEquals(false, index.exists(rec.getKey()));
    }

    /** An order of the pool removed from it is gone when the pool is read again. */
    @Test
    public void aRemovedOrderIsGoneFromThePool() throws Exception {
        String order = "com.ixnovia.erp.sales.Order";
        XMLPoolConfiguration conf = ordersInANewPool(new InitialContext(env()), order);
        XMLContainer pool = new XMLContainer(conf);
        // The first key in the sort is removed; a second container, reading the pool again, must
        // then see two of the three orders.
        pool.remove(pool.getSort(null, new DomainImpl(order)).getKey(0));
        assertEquals(2, new XMLContainer(conf).getSort(null, new DomainImpl(order)).getSize());
    }

    /** The factory of a merger sent to the SynchronizerBean is serialized and still reaches the records. */
    @Test
    public void theInitialContextFactoryStillReachesTheRecordsAfterSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // The factory travels as bytes and is rebuilt at the next line, as it would be when sent
        // to the server bean.
        out.writeObject(new InitialContextPlaantContainerFactory(new InitialContext(env())));
        out.close();
        ContainerFactory factory = (ContainerFactory) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The rebuilt factory must still open a container over the application, which holds three
        // sample customers.
        assertEquals(3, factory.createContainer().getSort(null, new DomainImpl("com.ixnovia.erp.customer.Customer")).getSize());
    }

    /** The first order of the pool as a new record: its number, key included, is ORD-NEW. */
    private static Record renamedFirstOrder(XMLContainer pool, String order) throws Exception {
        // Both the record's orderNo and its key's orderNo are set, so the key names the new number
        // as well.
        Record rec = pool.get(pool.getSort(null, new DomainImpl(order)).getKey(0));
        ((SimpleField) rec.getField("orderNo")).setValue("ORD-NEW");
        ((SimpleField) rec.getKey().getField("orderNo")).setValue("ORD-NEW");
        return rec;
    }

    /** Synchronizes the application's records of the desk into a new pool and returns its configuration. */
    private XMLPoolConfiguration ordersInANewPool(InitialContext ctx, String desk) throws Exception {
        XMLPoolConfiguration conf = new XMLPoolConfiguration();
        conf.setRootPath(folder.newFolder("pool").getAbsolutePath());
        // The desk name selects which domain the exporter reads from the application.
        DefaultSynchronizer.newInstance().synchronize(new DefaultExporter(new PlaantContainer(ctx), desk), new DefaultMerger(new XMLContainerFactory(conf)));
        return conf;
    }

    private static Hashtable env() {
        // Environment for the host's naming context factory, logged in as the administrator.
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory");
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "123");
        return env;
    }

    /**
     * Returns the first field with the given local name as text, so a null value reads "null"; a
     * missing name gives "", and a field that is not simple fails on the cast.
     */
    private static String value(Field[] fields, String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getLocalName().equals(name)) {
                return String.valueOf(((SimpleField) fields[i]).getValue());
            }
        }
        return "";
    }
}
