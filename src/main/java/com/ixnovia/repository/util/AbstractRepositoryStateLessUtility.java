package com.ixnovia.repository.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Base of command line utilities that run an SQL script (getSQLString) against the repository
 * database. The database is described by properties, by default read from manager.properties in
 * the working directory: com.ixnovia.repository.driver, com.ixnovia.repository.url,
 * com.ixnovia.repository.dbUser and com.ixnovia.repository.dbPassword.
 */
public abstract class AbstractRepositoryStateLessUtility
{
  public static final String DEFAULT_PROPERTIES = "manager.properties";

  private Properties props;
  private Connection connection;

  public AbstractRepositoryStateLessUtility()
  {
  }

  /**
   * The script to run; statements are separated by semicolons.
   */
  public abstract String getSQLString();

  public Properties getProps()
  {
    return props;
  }

  public Connection getConnection()
  {
    return connection;
  }

  /**
   * Loads manager.properties from the working directory.
   */
  public void loadDefaultProperties()
  {
    Properties p = new Properties();
    try {
      InputStream in = new FileInputStream(new File(System.getProperty("user.dir"), DEFAULT_PROPERTIES));
      try {
        p.load(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read " + DEFAULT_PROPERTIES + ": " + e);
    }
    props = p;
  }

  /**
   * Opens the connection described by the properties.
   */
  public void initConnectionFromProperties()
  {
    try {
      Class.forName(props.getProperty("com.ixnovia.repository.driver"));
      connection = DriverManager.getConnection(props.getProperty("com.ixnovia.repository.url"),
                                               props.getProperty("com.ixnovia.repository.dbUser"),
                                               props.getProperty("com.ixnovia.repository.dbPassword"));
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException("JDBC driver not found: " + e.getMessage());
    } catch (SQLException e) {
      throw new IllegalStateException("Cannot connect to the database: " + e.getMessage());
    }
  }

  /**
   * Runs each statement of the script on the connection.
   */
  public void perform(Connection con) throws SQLException
  {
    Statement st = con.createStatement();
    try {
      StringTokenizer tok = new StringTokenizer(getSQLString(), ";");
      while (tok.hasMoreTokens()) {
        String sql = tok.nextToken().trim();
        if (sql.length() > 0)
          st.execute(sql);
      }
    } finally {
      st.close();
    }
  }
}
