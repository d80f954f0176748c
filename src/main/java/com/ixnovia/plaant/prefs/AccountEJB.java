/*
 * Entity bean for an account whose persistence is handled by hand through AccountDAO. Each
 * container callback builds a new AccountDAO and copies the key and fields into it. It then opens
 * a connection from the data source named by ACCOUNT_DATA_SOURCE_REF, runs one DAO operation and
 * closes the connection in a finally block. ejbLoad copies the loaded fields back into the bean.
 * ejbFindForAuthentication checks the password through a configured SecurityAdapter before looking
 * the account up by key.
 */
package com.ixnovia.plaant.prefs;

import com.ixnovia.plaant.www.model.AccountModel;
import com.ixnovia.util.Log;

import java.sql.Connection;
import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class AccountEJB implements EntityBean {
  private EntityContext context;
  private String userId;
  private String status;
  private ContactInformation info;
  private String username;
  private String password;
  /**
   * Shared by every callback, but reset to null at the start of each and closed at its end, so no
   * connection is kept between calls.
   */
  private Connection dbConnection = null;
  public final static String ACCOUNT_DATA_SOURCE_REF
    = "java:comp/env/jdbc/UserTreeDB";

  /**
   * Returns userId as the primary key. Failed validation or another SQL error becomes
   * CreateException, while an existing account passes through as DuplicateKeyException.
   */
  public String ejbCreate(String userId, String status,
    ContactInformation info)
    throws DuplicateKeyException, CreateException {
    this.userId = userId;
    this.status = status;
    this.info = info;
    AccountDAO ADAO = new AccountDAO();
    ADAO.setUserId(userId);
    ADAO.setStatus(status);
    ADAO.setContactInformation(info);
    dbConnection = null;
    try {
      dbConnection = getDBConnection();
      ADAO.create(dbConnection);
    } catch (SQLException se) {
      throw new CreateException("SQL Exception in create:" + se);
    } finally {
      // An exception thrown while closing replaces any exception already leaving the try block.
      try {
        if (dbConnection != null) dbConnection.close();
      } catch (SQLException se) {
        throw new CreateException("SQL Exception in create:" + se);
      }
    }
    return userId;
  }

  public void ejbRemove() throws RemoveException {
    AccountDAO ADAO = new AccountDAO();
    // The primary key is taken from the entity context set by setEntityContext.
    ADAO.setUserId((String)context.getPrimaryKey());
    dbConnection = null;
    try {
      dbConnection = getDBConnection();
      ADAO.remove(dbConnection);
    } catch (SQLException se) {
      throw new RemoveException("SQL Exception in remove");
    } finally {
      try {
        if (dbConnection != null) dbConnection.close();
      } catch (SQLException se) {
        throw new RemoveException("SQL Exception in remove");
      }
    }
  }

  public void setEntityContext(EntityContext ec) {
    context = ec;
  }

  public void ejbLoad() {
    AccountDAO ADAO = new AccountDAO();
    ADAO.setUserId((String)context.getPrimaryKey());
    dbConnection = null;
    try {
      dbConnection = getDBConnection();
      ADAO.load(dbConnection);
    } catch (SQLException se) {
      throw new EJBException(se);
    } finally {
      try {
        if (dbConnection != null) dbConnection.close();
      } catch (SQLException se) {
        throw new EJBException(se);
      }
    }
    // Copied only after the connection is closed; if loading failed, the EJBException has already
    // left and the bean keeps its old fields.
    userId = ADAO.getUserId();
    status = ADAO.getStatus();
    info = ADAO.getContactInformation();
  }

  public void ejbStore() {
    AccountDAO ADAO = new AccountDAO();
    ADAO.setUserId((String)context.getPrimaryKey());
    ADAO.setStatus(status);
    ADAO.setContactInformation(info);
    dbConnection = null;
    try {
      dbConnection = getDBConnection();
      // AccountDAO.store only records the connection, so status and info are not written to the
      // table here.
      ADAO.store(dbConnection);
    } catch (SQLException se) {
      throw new EJBException(se);
    } finally {
      try {
        if (dbConnection != null) dbConnection.close();
      } catch (SQLException se) {
        throw new EJBException(se);
      }
    }
  }

  public String ejbFindByPrimaryKey(String key) throws FinderException {
    AccountDAO ADAO = new AccountDAO();
    ADAO.setUserId(key);
    dbConnection = null;
    try {
      dbConnection = getDBConnection();
      // Returns the key as given when a row with that username exists; a missing row or an SQL
      // error becomes FinderException.
      return ADAO.findByPrimaryKey(dbConnection);
    } catch (SQLException se) {
      throw new FinderException("SQL Exception in find by primary key");
    } finally {
      try {
        if (dbConnection != null) dbConnection.close();
      } catch (SQLException se) {
        throw new FinderException("SQL Exception in find by primary key");
      }
    }
  }
  /**
  * ejbFindForAuthentication
  *
  * It looks up the securityadapter class name, loads it and calls the
  * loginUser method of that instance.
  *
  */
  public String ejbFindForAuthentication(String username, String password)
          throws FinderException, SecurityException {
    this.username = username;
    this.password = password;
    SecurityAdapter securityAdapter = null;
    String securityAdapterClassName = null;
    try {
      InitialContext ic = new InitialContext();
      // The adapter class name comes from the bean's environment; if the entry is missing, the
      // lookup error is swallowed and the null name is refused just below.
      securityAdapterClassName = (String) ic.lookup(
              "java:comp/env/securityAdapterClassName");
    } catch (NamingException ex) {
      // no security adapter class specified
      // no password can be checked: refused below
    }
    if (securityAdapterClassName == null) {
      Log.deb("Security Adapter Class not found !");
      throw new FinderException("No security adapter class to check the password of " + username);
    } else {
      try {
        // The adapter is loaded reflectively and needs an accessible no-argument constructor; each
        // loading failure becomes a FinderException naming the class.
        securityAdapter = (SecurityAdapter)
                Class.forName(securityAdapterClassName).newInstance();
      } catch (InstantiationException ie) {
        throw new FinderException("Unable to instantiate security adapter class " +
                securityAdapterClassName);
      } catch (IllegalAccessException il) {
        throw new FinderException("Unable to access security adapter class " +
                securityAdapterClassName);
      } catch (ClassNotFoundException e) {
        throw new FinderException("Unable to find security adapter class " +
                securityAdapterClassName);
      }
      //perform login-user authentication
      try {

        // A SecurityException from the adapter is logged and rethrown, so the account lookup below
        // runs only when loginUser returns normally.
        securityAdapter.loginUser(username, password);

      } catch (SecurityException se) {
          Log.deb("2 " + se.toString());
          throw se;
      }
    }
    // After the password check, the username serves as the primary key.
    return ejbFindByPrimaryKey(username);
  }

  public void unsetEntityContext() {
  }

  public void ejbActivate() {
  }

  public void ejbPassivate() {
  }

  public void ejbPostCreate(String userId, String status,
    ContactInformation info)
    throws DuplicateKeyException, CreateException {
  }

  public void changeContactInformation(ContactInformation info) {
    // Changes only the in-memory field.
    this.info = info;
  }

  /**
   * Account details are not provided; always returns null.
   */
  public AccountModel getDetails() {
    return null;
  }

  /**
   * Creates a database connection object based on the JDBC data source
   * for this bean.
   */
  private Connection getDBConnection() throws SQLException {
    // Lookup and connection failures both leave as EJBException, so the SQLException handlers in
    // the callbacks catch only errors from the DAO or from closing.
    try {
      InitialContext ic = new InitialContext();
      DataSource ds =
              (DataSource) ic.lookup(ACCOUNT_DATA_SOURCE_REF);
      return ds.getConnection();
    } catch (NamingException ne) {
      throw new EJBException(ne);
    } catch (SQLException se) {
      throw new EJBException(se);
    }
  }
}
