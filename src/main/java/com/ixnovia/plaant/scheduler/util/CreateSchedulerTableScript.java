/*
 * Builds the SQL script for the scheduler tables from an XML scheme bundled on the classpath, for
 * the database type named in the repository properties. The command-line entry loads default
 * properties, opens a connection, reads the live database model into the database field, calls
 * perform with that connection and then closes it. getSQLString reads the scheme and picks a
 * generateScript variant based on whether that field is set. retrieveDatabase needs both
 * properties and a connection, so it only succeeds after the connection has been initialised.
 */
package com.ixnovia.plaant.scheduler.util;

import com.ixnovia.dbom.Database;
import com.ixnovia.dbom.DatabaseType;
import com.ixnovia.dbom.Retriever;
import com.ixnovia.dbom.io.SchemeReader;
import com.ixnovia.dbom.utils.SchemeCommander;
import com.ixnovia.repository.util.AbstractRepositoryStateLessUtility;
import com.ixnovia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class CreateSchedulerTableScript extends AbstractRepositoryStateLessUtility {

    /**
     * Resolved relative to the class loader by parseScheme, not as a file path.
     */
    private static final String SCHEME_PATH = "com/ixnovia/plaant/scheduler/script/quartz-scheme.xml";

    /**
     * Model of the existing database read from the connection; when it is null, getSQLString
     * generates the script without it.
     */
    protected Database database = null;

    public String getSQLString() {
        Properties props = getProps();
        try {
            DatabaseType databaseType = null;
            // An explicit dbType property takes precedence; otherwise the type is looked up from
            // the driver property.
            if (props.getProperty("com.ixnovia.repository.dbType") != null) {
                databaseType = DatabaseType.lookUpDatabaseTypeByName(props.getProperty("com.ixnovia.repository.dbType"));
            } else {
                String driver = props.getProperty("com.ixnovia.repository.driver");
                databaseType = DatabaseType.lookUpDatabaseTypeByJDBC(driver);
            }

            SchemeReader schemeReader = new SchemeReader(parseScheme(SCHEME_PATH), databaseType, null);
            SchemeCommander schemeCommander = new SchemeCommander(databaseType);
            if (database != null) {
                return schemeCommander.generateScript(schemeReader, database);
            } else {
                return schemeCommander.generateScript(schemeReader);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage());
        }
    }

    void setDatabase(Database db) {
        this.database = db;
    }

    /**
     * Reads the live database right after the connection exists, so a later getSQLString call
     * generates against that model.
     */
    public void initConnectionFromProperties() {
        super.initConnectionFromProperties();
        retrieveDatabase();
    }

    /**
     * Unlike getSQLString, this ignores the dbType property and always uses the driver property.
     * An SQLException is printed and swallowed, leaving database at its previous value. A missing
     * props or connection raises an IllegalStateException that the SQLException handler does not
     * catch.
     */
    public void retrieveDatabase() {
        try {
            if (getProps() == null) {
                throw new IllegalStateException("the properties must be set !");
            }
            if (getConnection() == null) {
                throw new IllegalStateException("the connection must be set !");
            }
            String driver = getProps().getProperty("com.ixnovia.repository.driver");
            DatabaseType databaseType = DatabaseType.lookUpDatabaseTypeByJDBC(driver);
            Retriever retriever = databaseType.newRetriever();
            database = retriever.retrieve(getConnection());
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void usage() {
        System.out.println("CreateSchedulerTableScript [create]");
        System.out.println("assumes 'manager.properties' in " + System.getProperty("user.dir"));
    }

    public static void main(String[] args) {
        // Only a single argument equal to "create", ignoring surrounding whitespace, runs the
        // script; anything else prints usage.
        if (args.length == 1 && args[0].trim().equals("create")) {
            CreateSchedulerTableScript rep = new CreateSchedulerTableScript();
            rep.loadDefaultProperties();
            rep.initConnectionFromProperties();
            try {
                rep.perform(rep.getConnection());
            }
            catch (SQLException e) {
                Log.err(e);
            }
            finally {
                Connection con = rep.getConnection();
                if (con != null) {
                    try {
                        con.close();
                    }
                    catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            System.out.println("Repository tables has been created ");
        } else {
            usage();
        }

    }

    /**
     * Returns the root element of the parsed resource, and the stream is closed in the finally
     * block even if parsing fails.
     */
    private static Element parseScheme(String path) throws IOException, DocumentException {
        InputStream is = CreateSchedulerTableScript.class.getClassLoader().getResourceAsStream(path);
        try {
            SAXReader reader = new SAXReader();
            Document dom4j = reader.read(is);
            return dom4j.getRootElement();
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

}
