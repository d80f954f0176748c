package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.metadata.AggregatedConditionColumn;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterRule;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.metadata.SortRule;
import com.ixnovia.plaant.sync.impl.DomainImpl;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import sun.reflect.ReflectionFactory;

/**
 * The desk query DefaultSQLGenerator writes with DefaultSQLSyntax: t.Order (table orders) with
 * the text field num and the reference customer (column customer) to t.Customer (table
 * customers, text field name).
 */
public class DefaultSQLGeneratorTest {

    private DefaultSQLGenerator generator;
    private EntityDescriptor orderDesc;
    private DbField num;
    private DbField customer;
    private DbField customerName;

    @Before
    public void setUp() throws Exception {
        DbObject customerDbo = desk("Customer", "customers");
        customerName = field(customerDbo, "name", DbFieldType.TEXT_TYPE);
        DbObject orderDbo = desk("Order", "orders");
        num = field(orderDbo, "num", DbFieldType.TEXT_TYPE);
        customer = field(orderDbo, "customer", DbFieldType.REFKEY_TYPE);
        customer.setRefClass("t.Customer");
        customer.setRTable(false);

        orderDesc = new EntityDescriptor(orderDbo, null);
        Descriptors.map.put("t.Order", orderDesc);
        Descriptors.map.put("t.Customer", new EntityDescriptor(customerDbo, null));

        generator = new DefaultSQLGenerator();
        generator.setSyntaxClassName(DefaultSQLSyntax.class.getName());
        generator.setDbBrowserData(descriptors());
    }

    @Test
    public void testSearchWithReferenceFilterAndSort() {
        MetadataImpl mtd = metadata();
        Filter flt = new Filter();
        flt.addRule(new FilterRule((byte) 1, 0, column("customer.name", customerName), (byte) 1, "Smith", 0, false, false));
        mtd.setFilter(flt);
        Sort srt = new Sort();
        srt.addRule(new SortRule(column("num", num), true));
        mtd.setSort(srt);

        String sql = generator.getSearchStatement(orderDesc, mtd, null, "user", false, false);

        assertTrue(sql, sql.startsWith("SELECT orders0.ID, orders0.num FROM orders orders0 WHERE "));
        assertTrue(sql, sql.indexOf("orders0.ID IN (") > 0);
        assertTrue(sql, sql.indexOf(" LEFT OUTER JOIN customers customersF1 ON (ordersF0.customer = customersF1.ID)") > 0);
        assertTrue(sql, sql.indexOf("customersF1.name") > 0);
        assertTrue(sql, sql.indexOf("'Smith'") > 0);
        assertTrue(sql, sql.endsWith(" ORDER BY orders0.num DESC"));
    }

    @Test
    public void testAggregateUsesTheFunctionOfItsCode() {
        assertTrue(aggregateSearch(AggregatedConditionColumn.SUM).indexOf("(SELECT SUM ( ") >= 0);
        assertTrue(aggregateSearch(AggregatedConditionColumn.MAX).indexOf("(SELECT MAX ( ") >= 0);
        assertTrue(aggregateSearch(AggregatedConditionColumn.COUNT).indexOf("(SELECT COUNT ( * ) ") >= 0);
    }

    @Test
    public void testUnknownAggregateCodeIsRefused() {
        try {
            new DefaultSQLSyntax().getAggregatedFunctionClause(5);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    private String aggregateSearch(int function) {
        AggregatedConditionColumn agc = new AggregatedConditionColumn();
        agc.setGroupingColumn(column("customer", customer));
        agc.setAggregatedColumn(column("num", num));
        agc.setAggregatedFunction(function);
        MetadataImpl mtd = metadata();
        Filter flt = new Filter();
        flt.addRule(new FilterRule((byte) 1, 0, agc, (byte) 1, new Integer(2), 0, false, false));
        mtd.setFilter(flt);
        return generator.getSearchStatement(orderDesc, mtd, null, "user", false, false);
    }

    private static MetadataImpl metadata() {
        MetadataImpl mtd = new MetadataImpl();
        mtd.setDomain(new DomainImpl("t.Order"));
        return mtd;
    }

    private static DbObject desk(String name, String table) {
        DbObject dbo = new DbObject(null, name, "t", name, table, "", false);
        DbField pk = new DbField();
        pk.setDbName("ID");
        dbo.setPrimaryKeyField(pk);
        DbField cls = new DbField();
        cls.setDbName("className");
        dbo.setClassNameField(cls);
        return dbo;
    }

    private static DbField field(DbObject dbo, String name, DbFieldType type) {
        DbField f = new DbField();
        f.setName(name);
        f.setDbName(name);
        f.setType(type);
        f.setDeclaringDeskName(dbo.getClassName());
        dbo.addMember(f);
        return f;
    }

    private static Column column(String name, DbField dbf) {
        Column c = new Column();
        c.setColumnName(name);
        c.setDbField(dbf);
        return c;
    }

    /**
     * A DbBrowserData giving the descriptors of the map, made without running its constructor,
     * which loads a whole project.
     */
    private static DbBrowserData descriptors() throws Exception {
        Constructor c = ReflectionFactory.getReflectionFactory().newConstructorForSerialization(
                Descriptors.class, Object.class.getDeclaredConstructor());
        return (DbBrowserData) c.newInstance();
    }

    static class Descriptors extends DbBrowserData {
        static Map map = new HashMap();

        Descriptors() {
            super(null);
        }

        public EntityDescriptor getDescriptor(String className) {
            return (EntityDescriptor) map.get(className);
        }

        public String getProjectId() {
            return "test";
        }
    }
}
