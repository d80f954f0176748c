/*
 * Checks CreateSchedulerTableScript, whose settings come from getProps, which script() overrides
 * to return a single property. It checks the SQL generated for an H2 driver, runs it on an
 * in-memory H2 database, and confirms that database then needs no SQL. It checks the Oracle column
 * types and the ALTER for a missing column on an existing table. It also checks that
 * SchemeCommander still creates a table in a named schema when a table of the same name exists
 * elsewhere.
 */
package com.ixnovia.plaant.scheduler.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnovia.dbom.DatabaseType;
import com.ixnovia.dbom.io.SchemeReader;
import com.ixnovia.dbom.utils.SchemeCommander;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.dom4j.DocumentHelper;
import org.junit.Test;

public class CreateSchedulerTableScriptTest {

    /**
     * Returns a script whose properties hold only the given key and value, in a new Properties
     * object on each call.
     */
    private CreateSchedulerTableScript script(final String key, final String value) {
        return new CreateSchedulerTableScript() {
            public Properties getProps() {
                Properties p = new Properties();
                p.setProperty(key, value);
                return p;
            }
        };
    }

    @Test
    public void quartzSchemeGivesTablesAndLockRowsThatRunOnH2() throws Exception {
        CreateSchedulerTableScript script = script("com.ixnovia.repository.driver", "org.h2.Driver");
        // With no database set, the SQL creates every table and inserts the lock rows.
        String sql = script.getSQLString();
        assertTrue(sql, sql.indexOf("CREATE TABLE QRTZ_LOCKS (LOCK_NAME VARCHAR(40) NOT NULL, PRIMARY KEY (LOCK_NAME));\n") >= 0);
        assertTrue(sql, sql.indexOf("INSERT INTO QRTZ_LOCKS (LOCK_NAME) VALUES ('TRIGGER_ACCESS');\n") >= 0);

        Connection con = DriverManager.getConnection("jdbc:h2:mem:quartzscheme");
        try {
            // perform runs the script against the connection; the count below requires five lock
            // rows to have been inserted.
            script.perform(con);
            ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM QRTZ_LOCKS");
            rs.next();
            assertEquals(5, rs.getInt(1));

            // Against the database that now has every table, nothing is left to make.
            script.setDatabase(DatabaseType.H2.newRetriever().retrieve(con));
            assertEquals("", script.getSQLString());
        } finally {
            con.close();
        }
    }

    @Test
    public void oracleTypesAndMissingColumnOnly() throws Exception {
        // The oracle type yields VARCHAR2 and NUMBER(13) columns.
        CreateSchedulerTableScript script = script("com.ixnovia.repository.dbType", "oracle");
        String sql = script.getSQLString();
        assertTrue(sql, sql.indexOf("CREATE TABLE QRTZ_SCHEDULER_STATE (INSTANCE_NAME VARCHAR2(200) NOT NULL, "
                + "LAST_CHECKIN_TIME NUMBER(13) NOT NULL, CHECKIN_INTERVAL NUMBER(13) NOT NULL, PRIMARY KEY (INSTANCE_NAME));\n") >= 0);

        Connection con = DriverManager.getConnection("jdbc:h2:mem:quartzpartial");
        try {
            // QRTZ_LOCKS exists but lacks LOCK_NAME: the script must add the column with ALTER,
            // insert no lock rows into that table, and still create the missing tables.
            con.createStatement().execute("CREATE TABLE QRTZ_LOCKS (OTHER INTEGER)");
            script.setDatabase(DatabaseType.H2.newRetriever().retrieve(con));
            sql = script.getSQLString();
            assertTrue(sql, sql.indexOf("ALTER TABLE QRTZ_LOCKS ADD LOCK_NAME VARCHAR2(40) NOT NULL;\n") >= 0);
            assertTrue(sql, sql.indexOf("INSERT INTO QRTZ_LOCKS") < 0);
            assertTrue(sql, sql.indexOf("CREATE TABLE QRTZ_TRIGGERS") >= 0);
        } finally {
            con.close();
        }
    }

    @Test
    public void aTableOfTheSameNameInAnotherSchemaIsStillMadeInTheGivenOne() throws Exception {
        // A one-table scheme for QRTZ_LOCKS, read for H2 with the schema QUARTZ.
        SchemeReader reader = new SchemeReader(DocumentHelper.parseText("<scheme><table name=\"QRTZ_LOCKS\">"
                + "<column name=\"LOCK_NAME\" type=\"VARCHAR\" size=\"40\"/></table></scheme>").getRootElement(),
                DatabaseType.H2, "QUARTZ");
        Connection con = DriverManager.getConnection("jdbc:h2:mem:quartzschemas");
        try {
            con.createStatement().execute("CREATE SCHEMA QUARTZ");
            // Created in the connection's default schema, not in QUARTZ.
            con.createStatement().execute("CREATE TABLE QRTZ_LOCKS (LOCK_NAME VARCHAR(40))");
            // The table in the default schema does not count, so the script must still create
            // QUARTZ.QRTZ_LOCKS, qualified by the schema.
            assertEquals("CREATE TABLE QUARTZ.QRTZ_LOCKS (LOCK_NAME VARCHAR(40));\n",
                    new SchemeCommander(DatabaseType.H2).generateScript(reader, DatabaseType.H2.newRetriever().retrieve(con)));
        } finally {
            con.close();
        }
    }
}
