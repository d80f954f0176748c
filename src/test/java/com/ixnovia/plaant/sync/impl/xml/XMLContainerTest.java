package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.RecordVisitor;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DefaultExporter;
import com.ixnovia.plaant.sync.impl.DefaultMerger;
import com.ixnovia.plaant.sync.impl.DefaultSynchronizer;
import com.ixnovia.plaant.sync.impl.plaant.PlaantContainer;

import java.io.File;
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

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ordersWithTheirLinesGoIntoThePoolAndComeBack() throws Exception {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory");
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "123");
        String order = "com.ixnovia.erp.sales.Order";
        File pool = folder.newFolder("pool");
        XMLPoolConfiguration conf = new XMLPoolConfiguration();
        conf.setRootPath(pool.getAbsolutePath());

        PlaantContainer source = new PlaantContainer(new InitialContext(env));
        DefaultSynchronizer.newInstance().synchronize(new DefaultExporter(source, order), new DefaultMerger(new XMLContainerFactory(conf)));
        assertEquals(true, new File(pool, "index.xml").exists());

        final List orders = new ArrayList();
        new DefaultExporter(new XMLContainer(conf), order).accept(new RecordVisitor() {
            public Object visit(Record record, Object data) {
                if (record.getDomain().getQName().equals("com.ixnovia.erp.sales.Order")) {
                    orders.add(record);
                }
                return data;
            }
        }, null);
        assertEquals(3, orders.size());
        int lines = 0;
        for (int i = 0; i < orders.size(); i++) {
            Field[] fields = ((Record) orders.get(i)).getFields();
            for (int f = 0; f < fields.length; f++) {
                if (fields[f].getType() == 2) {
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
}
