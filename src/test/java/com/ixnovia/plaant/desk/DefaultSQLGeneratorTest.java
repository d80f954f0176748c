/*
 * setUp logs in, then loads the project's DbBrowserData and the Order and Customer desk
 * definitions. Each test builds a MetadataImpl with a filter, and sometimes a sort, then asks the
 * project's SQL generator for the search statement. It checks fragments of the SQL text and runs
 * the statement through the server's data source. setUp creates the logged-in context before the
 * plain one used to find the project.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.dbdef.DbBrowserPool;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.metadata.AggregatedConditionColumn;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterRule;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.metadata.SortRule;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.util.PlaantUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

/**
 * The desk queries the server's generator writes for the sample Order desk, whose customer is a
 * reference kept in a relation table; the host's database answers them.
 */
public class DefaultSQLGeneratorTest {

    private static final String ORDER = "com.ixnovia.erp.sales.Order";

    private DbBrowserData data;
    private DbObject order;
    private DbObject customer;

    @Before
    public void setUp() throws Exception {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, System.getProperty(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory"));
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "123");
        // The context is discarded; it is created only for its login, ahead of the plain
        // InitialContext on the next line.
        new InitialContext(env);
        data = DbBrowserPool.getDbBrowserData(PlaantUtilities.getDbBrowserCtx(new InitialContext()).getProjectId());
        order = data.getNonLocalizedDbObject(ORDER);
        customer = data.getNonLocalizedDbObject("com.ixnovia.erp.customer.Customer");
    }

    @Test
    public void searchJoinsTheReferenceFiltersAndSorts() throws Exception {
        MetadataImpl mtd = metadata();
        Filter flt = new Filter();
        // The column is named by its path through the reference, but its field comes from the
        // Customer desk, so the generator must join through the relation table.
        flt.addRule(new FilterRule(Filter.AND_OP, 0, column("customer.name", customer, "name"), Filter.EQUAL_CRIT, "Alder and Sons", 0, false, false));
        mtd.setFilter(flt);
        Sort srt = new Sort();
        // The true flag yields a descending sort, as the endsWith check below shows.
        srt.addRule(new SortRule(column("orderNo", order, "orderNo"), true));
        mtd.setSort(srt);

        String sql = search(mtd);

        // Only fragments are checked: the join on the relation table, the filter on the joined
        // customer name and the descending sort at the end.
        assertTrue(sql, sql.indexOf(" LEFT OUTER JOIN erp_order_customer erp_order_customerF1 ON (erp_orderF0.ID = erp_order_customerF1.MANY)") > 0);
        assertTrue(sql, sql.indexOf("(erp_customerF1.name = 'Alder and Sons')") > 0);
        assertTrue(sql, sql.endsWith(" ORDER BY erp_order0.orderNo DESC"));
        // orders 1 and 3 are Alder's, the later number first
        List ids = ids(sql);
        // Running the statement shows that the host database accepts it, not only that the text
        // has the expected shape.
        assertEquals(2, ids.size());
        assertEquals(new Integer(3), ids.get(0));
        assertEquals(new Integer(1), ids.get(1));
    }

    @Test
    public void anAggregateUsesTheFunctionOfItsCode() throws Exception {
        assertTrue(aggregateSearch(AggregatedConditionColumn.SUM).indexOf("(SELECT SUM ( ") >= 0);
        assertTrue(aggregateSearch(AggregatedConditionColumn.MAX).indexOf("(SELECT MAX ( ") >= 0);
        // COUNT differs from the other two: it counts rows with * instead of applying to the
        // aggregated column.
        assertTrue(aggregateSearch(AggregatedConditionColumn.COUNT).indexOf("(SELECT COUNT ( * ) ") >= 0);
        try {
            // The syntax is called directly, with no statement around it, so this checks only the
            // mapping from code to function.
            new DefaultSQLSyntax().getAggregatedFunctionClause(5);
            fail("code 5 names no function");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Groups by priority, aggregates total and compares the aggregate with 2; the ids are
     * discarded and the statement runs only so that SQL the database rejects throws.
     */
    private String aggregateSearch(int function) throws Exception {
        AggregatedConditionColumn agc = new AggregatedConditionColumn();
        agc.setGroupingColumn(column("priority", order, "priority"));
        agc.setAggregatedColumn(column("total", order, "total"));
        agc.setAggregatedFunction(function);
        MetadataImpl mtd = metadata();
        Filter flt = new Filter();
        flt.addRule(new FilterRule(Filter.AND_OP, 0, agc, Filter.EQUAL_CRIT, new Integer(2), 0, false, false));
        mtd.setFilter(flt);
        String sql = search(mtd);
        ids(sql);
        return sql;
    }

    private String search(MetadataImpl mtd) {
        // Each search goes through the generator of the project's data source manager, for the
        // Order descriptor and the user admin, so the SQL matches what the server would build.
        return data.getDataSourceManager().getSQLGenerator().getSearchStatement(data.getDescriptor(ORDER), mtd, null, "admin", false, false);
    }

    /** Runs the statement; the first column holds the ids. */
    private static List ids(String sql) throws Exception {
        // Looks up the server's data source, so the query runs against the sample data the
        // generator's tables hold.
        DataSource ds = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/PlaantEJBDataSource");
        Connection con = ds.getConnection();
        try {
            ResultSet rs = con.createStatement().executeQuery(sql);
            List ids = new ArrayList();
            while (rs.next()) {
                // Only the first column is read, as an int; each row adds one id in result order,
                // which keeps the sort order for the assertions.
                ids.add(new Integer(rs.getInt(1)));
            }
            return ids;
        } finally {
            // Closing in finally releases the connection even when executeQuery throws, as it does
            // for SQL the database rejects.
            con.close();
        }
    }

    private static MetadataImpl metadata() {
        MetadataImpl mtd = new MetadataImpl();
        // The domain names the Order desk, the same one the search descriptor uses, so every query
        // here searches orders.
        mtd.setDomain(new DomainImpl(ORDER));
        return mtd;
    }

    private static Column column(String name, DbObject desk, String field) {
        Column c = new Column();
        c.setColumnName(name);
        // getMember looks the field up by name on the given desk, which is not always Order, as
        // with customer.name.
        c.setDbField(desk.getMember(field));
        return c;
    }
}
