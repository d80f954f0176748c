package com.ixnovia.dbom.io;

import com.ixnovia.dbom.DatabaseType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * Reads a database scheme:
 * <pre>
 * &lt;scheme&gt;
 *   &lt;table name="QRTZ_LOCKS"&gt;
 *     &lt;column name="LOCK_NAME" type="VARCHAR" size="40" nullable="false"/&gt;
 *     &lt;primary-key columns="LOCK_NAME"/&gt;
 *     &lt;foreign-key columns="A,B" table="OTHER" references="A,B"/&gt;
 *     &lt;row&gt;&lt;value column="LOCK_NAME"&gt;TRIGGER_ACCESS&lt;/value&gt;&lt;/row&gt;
 *   &lt;/table&gt;
 * &lt;/scheme&gt;
 * </pre>
 * Columns are nullable unless nullable="false". Rows are the data a new table starts with. Table
 * names are prefixed with the schema when one is given.
 */
public class SchemeReader {

    private final DatabaseType databaseType;
    private final List tables = new ArrayList();

    public SchemeReader(Element scheme, DatabaseType databaseType, String schema) {
        this.databaseType = databaseType;
        Iterator it = scheme.elementIterator("table");
        while (it.hasNext()) {
            Element te = (Element) it.next();
            Table table = new Table();
            table.name = te.attributeValue("name");
            table.qualifiedName = schema == null ? table.name : schema + "." + table.name;
            Iterator ci = te.elementIterator("column");
            while (ci.hasNext()) {
                Element ce = (Element) ci.next();
                Column column = new Column();
                column.name = ce.attributeValue("name");
                String size = ce.attributeValue("size");
                column.sqlType = databaseType.getSQLType(ce.attributeValue("type"), size == null ? 0 : Integer.parseInt(size));
                column.nullable = !"false".equals(ce.attributeValue("nullable"));
                table.columns.add(column);
            }
            Element pk = te.element("primary-key");
            if (pk != null) {
                table.primaryKey = pk.attributeValue("columns");
            }
            Iterator fi = te.elementIterator("foreign-key");
            while (fi.hasNext()) {
                Element fe = (Element) fi.next();
                String refTable = fe.attributeValue("table");
                table.foreignKeys.add("FOREIGN KEY (" + fe.attributeValue("columns") + ") REFERENCES "
                        + (schema == null ? refTable : schema + "." + refTable) + " (" + fe.attributeValue("references") + ")");
            }
            Iterator ri = te.elementIterator("row");
            while (ri.hasNext()) {
                table.rows.add(ri.next());
            }
            tables.add(table);
        }
    }

    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    /**
     * The tables in the order of the scheme, so a table comes after those its foreign keys name.
     */
    public List getTables() {
        return tables;
    }

    public static class Table {
        public String name;
        public String qualifiedName;
        public final List columns = new ArrayList();
        /** Comma separated column names, or null. */
        public String primaryKey;
        /** FOREIGN KEY clauses. */
        public final List foreignKeys = new ArrayList();
        /** row elements, each with value elements naming their column. */
        public final List rows = new ArrayList();
    }

    public static class Column {
        public String name;
        public String sqlType;
        public boolean nullable;
    }
}
