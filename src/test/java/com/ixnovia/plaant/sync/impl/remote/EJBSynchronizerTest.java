package com.ixnovia.plaant.sync.impl.remote;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RecordVisitor;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DefaultExporter;
import com.ixnovia.plaant.sync.impl.DefaultMerger;
import com.ixnovia.plaant.sync.impl.plaant.PlaantContainer;
import com.ixnovia.plaant.sync.impl.xml.XMLContainer;
import com.ixnovia.plaant.sync.impl.xml.XMLContainerFactory;
import com.ixnovia.plaant.sync.impl.xml.XMLPoolConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * The sample customers go to the SynchronizerBean through the queues of the host's broker and
 * its merger writes them into an XML pool.
 */
public class EJBSynchronizerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An exporter whose source is gone. */
    private static final Exporter GONE = new Exporter() {
        public Object accept(RecordVisitor visitor, Object param) throws ContainerException {
            throw new ContainerException("the source is gone");
        }
        public Record get(UniqueKey key) throws ContainerException {
            throw new ContainerException("the source is gone");
        }
    };

    /** The host's naming service, logged in as the administrator. */
    private static Properties hostEnvironment() {
        Properties env = new Properties();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory");
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "123");
        return env;
    }

    /** An empty XML pool in the test's folder. */
    private XMLPoolConfiguration newPool() throws Exception {
        XMLPoolConfiguration conf = new XMLPoolConfiguration();
        conf.setRootPath(folder.newFolder("pool").getAbsolutePath());
        return conf;
    }

    /** Timed: a failure in one of the synchronizer's threads leaves the others waiting for good. */
    @Test(timeout = 60000)
    public void customersReachTheServersMergerThroughTheQueues() throws Exception {
        System.setProperty("activemq.key", "vm://plaant");
        Properties env = hostEnvironment();
        String customer = "com.ixnovia.erp.customer.Customer";
        XMLPoolConfiguration conf = newPool();

        PlaantContainer source = new PlaantContainer(new InitialContext(env));
        new EJBSynchronizer(env).synchronize(new DefaultExporter(source, customer), new DefaultMerger(new XMLContainerFactory(conf)));

        final List customers = new ArrayList();
        final List names = new ArrayList();
        new DefaultExporter(new XMLContainer(conf), customer).accept(new RecordVisitor() {
            public Object visit(Record record, Object data) {
                Field[] fields = record.getFields();
                for (int i = 0; i < fields.length; i++) {
                    if (fields[i] instanceof SimpleField && "Birch Retail".equals(((SimpleField) fields[i]).getValue())) {
                        names.add(((SimpleField) fields[i]).getValue());
                    }
                }
                customers.add(record);
                return data;
            }
        }, null);
        assertEquals(3, customers.size());
        assertEquals(1, names.size());
    }

    /** Before, the server waited for good for the finish message that the failed export never sent. */
    @Test(timeout = 60000)
    public void aFailingLocalExportEndsTheSynchronization() throws Exception {
        System.setProperty("activemq.key", "vm://plaant");

        try {
            new EJBSynchronizer(hostEnvironment()).synchronize(GONE, new DefaultMerger(new XMLContainerFactory(newPool())));
            fail("a failed export ended as a synchronization");
        } catch (RuntimeException e) {
            // ended, as a failure
        }
    }

    /** The same for DupSynchronizer, whose server call waits in the caller's own thread. */
    @Test(timeout = 60000)
    public void aFailingLocalExportEndsTheDuplication() throws Exception {
        System.setProperty(DupSynchronizer.AQUEUE_KEY_URL, "vm://plaant");

        try {
            new DupSynchronizer(hostEnvironment()).synchronize(GONE, new DefaultMerger(new XMLContainerFactory(newPool())));
            fail("a failed export ended as a duplication");
        } catch (RuntimeException e) {
            assertFalse("the caller's thread was left interrupted", Thread.currentThread().isInterrupted());
        }
    }
}
