/*
 * Turns the tables a SchemeReader parsed into CREATE TABLE, INSERT and ALTER TABLE ADD statements
 * for one DatabaseType. With no Database every table is created with its rows; with one, tables it
 * already has get only ALTER statements for missing columns, and their rows, keys and type changes
 * are left out. Tables are handled in the reader's order.
 */
package com.ixnovia.dbom.utils;

import com.ixnovia.dbom.Database;
import com.ixnovia.dbom.DatabaseType;
import com.ixnovia.dbom.io.SchemeReader;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * Writes the SQL script making the tables of a scheme, one statement a line, each ended by a
 * semicolon. Against a live database it makes only what is missing: tables it lacks, with their
 * rows, and columns its tables lack.
 */
public class SchemeCommander {

    private final DatabaseType databaseType;

    public SchemeCommander(DatabaseType databaseType) {
        this.databaseType = databaseType;
    }

    public String generateScript(SchemeReader reader) {
        return generateScript(reader, null);
    }

    public String generateScript(SchemeReader reader, Database database) {
        // Column SQL types were fixed when the reader was built, so a reader made for another type
        // would give wrong types; identity works because only the shared constants exist.
        if (reader.getDatabaseType() != databaseType) {
            throw new IllegalArgumentException("The scheme was read for " + reader.getDatabaseType() + ", not " + databaseType);
        }
        StringBuffer sb = new StringBuffer();
        Iterator it = reader.getTables().iterator();
        while (it.hasNext()) {
            SchemeReader.Table table = (SchemeReader.Table) it.next();
            // The check uses the schema-qualified name and ignores case, matching the qualified
            // names Retriever records.
            if (database == null || !database.hasTable(table.qualifiedName)) {
                createTable(sb, table);
            } else {
                addColumns(sb, table, database);
            }
        }
        return sb.toString();
    }

    private void createTable(StringBuffer sb, SchemeReader.Table table) {
        sb.append("CREATE TABLE ").append(table.qualifiedName).append(" (");
        List columns = table.columns;
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            column(sb, (SchemeReader.Column) columns.get(i));
        }
        if (table.primaryKey != null) {
            sb.append(", PRIMARY KEY (").append(table.primaryKey).append(")");
        }
        for (int i = 0; i < table.foreignKeys.size(); i++) {
            sb.append(", ").append(table.foreignKeys.get(i));
        }
        // E.g. one table gives "CREATE TABLE S.T (ID INTEGER NOT NULL, NAME VARCHAR(40), PRIMARY
        // KEY (ID));".
        sb.append(");\n");
        // Starting rows are written only for tables created here, after the CREATE, so the table
        // exists when they are inserted.
        for (int i = 0; i < table.rows.size(); i++) {
            List values = ((Element) table.rows.get(i)).elements("value");
            StringBuffer names = new StringBuffer();
            StringBuffer literals = new StringBuffer();
            for (int j = 0; j < values.size(); j++) {
                Element value = (Element) values.get(j);
                if (j > 0) {
                    names.append(", ");
                    literals.append(", ");
                }
                names.append(value.attributeValue("column"));
                // Every value becomes a quoted string literal whatever its column type, with each
                // single quote doubled, so it's becomes 'it''s'.
                literals.append("'").append(value.getText().replaceAll("'", "''")).append("'");
            }
            sb.append("INSERT INTO ").append(table.qualifiedName).append(" (").append(names)
                    .append(") VALUES (").append(literals).append(");\n");
        }
    }

    private void addColumns(StringBuffer sb, SchemeReader.Table table, Database database) {
        Iterator it = table.columns.iterator();
        while (it.hasNext()) {
            SchemeReader.Column column = (SchemeReader.Column) it.next();
            // Columns that exist stay as they are even when their type or nullability differs from
            // the scheme.
            if (!database.hasColumn(table.qualifiedName, column.name)) {
                sb.append("ALTER TABLE ").append(table.qualifiedName).append(" ADD ");
                column(sb, column);
                sb.append(";\n");
            }
        }
    }

    /**
     * Shared by CREATE and ALTER so both spell a column as name, SQL type and an optional NOT
     * NULL.
     */
    private void column(StringBuffer sb, SchemeReader.Column column) {
        sb.append(column.name).append(" ").append(column.sqlType);
        if (!column.nullable) {
            sb.append(" NOT NULL");
        }
    }
}
