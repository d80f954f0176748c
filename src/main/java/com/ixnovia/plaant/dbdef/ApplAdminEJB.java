/*
 * Administers an application database described by desk definitions from a DbBrowser. The first
 * job checks that every desk table and relation table can be queried, then that each one/many pair
 * in the relation tables points at existing ids; the text report is also streamed to a repository
 * document and mailed. The second job generates a sample XML and a DTD for importing one desk's
 * data. The third imports XML records: key fields are matched against existing rows through Desk,
 * referenced rows are found or created, and the row is created and filled with parsed values. The
 * fourth exports chosen field paths of a row as XML for reports. A header record must be imported
 * for a desk class before its data records, because data records read their key, createable and
 * updatable flags from the header stored in importDeskHeaders.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.mail.Mailer;
import com.ixnovia.mail.MailerException;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantUniqueKeyImpl;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterRule;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.ui.formatter.FormattingException;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.util.Log;
import com.ixnovia.util.xml.NodePrinter;
import com.ixnovia.util.xml.Xml;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Session bean whose instance state (desk definition cache, import headers, resource bundle) lives
 * across calls on the same instance.
 */
public class ApplAdminEJB implements SessionBean {

  /**
   * Source of every desk definition used here; created in ejbCreate and replaceable through
   * setDbBrowser.
   */
  private DbBrowser dbb = null; // metadaty pomocna trida
  /**
   * Performs the row lookups, creations, updates and removals for the import and the reads for the
   * report export.
   */
  private Desk desk = null; // Desk pomocna trida
  /**
   * Created lazily by getCollectionsDbDsk and keyed by class name only. A lookup that yields null
   * is stored too, so containsKey stays true and the missing desk is not looked up again.
   */
  private Map collectionsDbDsks; // kolekce definic desek, aby se kvuli performance nemusely pokazde vytvaret
  /**
   * Stays null until the first header record arrives; afterwards holds the latest header root node
   * for each desk class name.
   */
  private Map importDeskHeaders; // hlavicky kvuli importu desk

  /**
   * Used to mark the container transaction rollback-only whenever an import step fails, so rows
   * created earlier in the same call are undone.
   */
  private SessionContext ctx;
  /**
   * Looked up from JNDI on the first getConnection call and reused afterwards.
   */
  private DataSource dataSource;

  /**
   * Converts imported text to field values and supplies an expected-format example when parsing
   * fails.
   */
  private GenericFormatter gf = new GenericFormatter(null);
  /**
   * When set, getCollectionsDbDsk uses the localized lookup; definitions already cached are not
   * refetched after a change because the cache key has no locale.
   */
  private Locale locale;
  /**
   * Loaded once, on the first record update, for the current user's locale, and reused for every
   * later parse on this instance.
   */
  private ResourceBundle bundle = null;

  public void setSessionContext(SessionContext sessionContext)
  throws EJBException, RemoteException {
    ctx = sessionContext;
  }

  /**
   * Session Bean create() method.
   */
  public void ejbCreate() throws CreateException {
    // Both helpers are built once per bean instance, before any business method runs.
    dbb = PlaantUtilities.getDbBrowser((Properties)null);
    desk = PlaantUtilities.getDesk((Properties)null);
  }

  public void ejbRemove() {
  }

  public void ejbActivate() {
  }

  public void ejbPassivate() {
  }

  /**
   * Every connection obtained here must be handed back through returnConnection; lookup and pool
   * failures both surface as EJBException.
   */
  private Connection getConnection() {
    if (dataSource == null) {
      try {
        InitialContext initCtx = new InitialContext();
        dataSource = (DataSource)initCtx.lookup("java:comp/env/jdbc/PlaantEJBDataSource");
      } catch (Exception ex) {
        throw new EJBException(ex);
      }
    }
    try {
      return dataSource.getConnection();
    } catch (Exception ex) {
      throw new EJBException(ex);
    }
  }

  /**
   * Closing is how a connection borrowed from the DataSource is released; a failure to close is
   * rethrown rather than ignored.
   */
  private void returnConnection(Connection con) {
    try {
      con.close();
    } catch (SQLException ex) {
      throw new EJBException(ex);
    }
  }

  /**
   * Report list that also appends each added line, plus the platform line separator, to a
   * repository document, so the saved report grows as the check proceeds. Only add is mirrored;
   * ArrayList's other insertion methods do not route through add. A failed append is logged and
   * the line is still kept in the list.
   */
  static class ReportingArrayList extends ArrayList {
    /**
     * Marked transient so the document handle is not serialized with the list contents.
     */
    transient RepositoryDocument doc;
    ReportingArrayList(RepositoryDocument doc) {
      this.doc = doc;
    }
    public boolean add(Object o) {
      try {
        RepositoryUtils.appendContent(doc, o.toString()+System.getProperty("line.separator"));
      } catch (Exception e) {
        Log.err(e);
      }
      return super.add(o);
    }
  }

  /**
   * Nastavi dbb pouzivany pro hledani definic desek.
   */
  public void setDbBrowser(DbBrowser dbBrowser) {
    this.dbb = dbBrowser;
  }

  /**
   * pro kazdou relacni tabulku (one,many) kontroluje, zda existuji
   * ve vazanych tabulkach dle definic v DbBrowseru zaznamy s jejich ID, tzn. one a many.
   * Neprovadi zadne opravy, jen vypise co nalezl.
   * chyby vypise jako: **ERROR...
   * @param correctErrors dosud se nevyuziva, protoze korektura neni zatim implementovana
   * @return report s nalezenymi chybami
   */
  public Collection checkDbRefIntegrity(boolean correctErrors) {
    // the report document is written through the repository session, as in the other beans
    RepositoryController.attach();
    // The repository session stays attached for the whole check, because every report line is
    // written to the document as it is added; finally detaches it even when the check throws.
    try {
      return checkDbRefIntegrityAttached(correctErrors);
    } finally {
      RepositoryController.detach();
    }
  }

  /**
   * Runs the structure check first, then for each relation field scans its relation table and
   * checks both ends of every row, and finally mails the collected report.
   */
  private Collection checkDbRefIntegrityAttached(boolean correctErrors) {
    Collection report = null;
    try {
      // Without a report document the check cannot record anything, so a creation failure aborts
      // the call.
      report = new ReportingArrayList(RepositoryController.createDocument("database_check_report.txt", true));
    } catch (Exception e) {
      Log.err(e);
      throw new EJBException(e);
    }

    // The structure section goes into the same report. If any table failed to answer a simple
    // query, the row-by-row scan is skipped because it would fail on those same tables.
    boolean ok = checkDbStructure(report);
    if (!ok) return report;

    Mailer mailer = null;
    boolean sendByMail = false;
    String UNDER_MARK = "-";
    String ERROR_MARK = "**ERROR! ";
    String WARNING_MARK = "**WARNING! ";
    String BINDATA_TABLE_NAME = "plaant_bindata";
    String MAILER_REF = "java:comp/env/ejb/Mailer";

    // With correctErrors set, only a warning is written and no mail is sent; otherwise the report
    // is also mailed at the end.
    if (correctErrors) { // o korekci se zatim neuvazuje
      report.add(WARNING_MARK+"Correcting errors is not supported yet");
    } else {
      report.add(WARNING_MARK+"You will get this report via e-mail too!");
      sendByMail = true;
    }

    String title = "Database referential integrity check for the application";

    // The underline gets one dash per title character, so it is exactly as wide as the title line.
    StringBuffer underS = new StringBuffer();
    for (int i = 0; i < title.length(); i++) {
      underS.append(UNDER_MARK);
    }
    report.add(title);
    report.add(underS.toString());

    Statement stmt = null;
    // A JDBC Statement closes its open ResultSet when it executes again, so the per-row lookups
    // need their own statement to keep the relation-table scan on stmt open.
    Statement stmt1 = null; // kvuli potrebe delat dva dotazy zaroven
    Connection con = null;
    try {
      con = getConnection();
      stmt  = con.createStatement();
      stmt1 = con.createStatement();
      String dbInfo     = con.getMetaData().getDatabaseProductName()+","+con.getMetaData().getDatabaseProductVersion();
      String driverInfo = con.getMetaData().getDriverName()+","+con.getMetaData().getDriverVersion();
      report.add(dbInfo);
      report.add(driverInfo);
      StringBuffer underS1 = new StringBuffer();
      for (int i = 0; i < driverInfo.length(); i++) {
        underS1.append(UNDER_MARK);
      }
      report.add(underS1.toString());

      // Every original desk definition is visited, and only its declared members are examined.
      Iterator it = dbb.getOriginalObjects().iterator();

      deskLoop:
      while (it.hasNext()) {
        DbObject dsk = (DbObject)it.next();
        // Desks without declared members have no relation fields to check.
        if (dsk.getDeclaredMembers() == null || dsk.getDeclaredMembers().isEmpty()) continue;

        String fullDeskName = dsk.getClassName();
        String deskTblName  = dsk.getTable(); // "root" table, pripadne hned jmeno tabulky

        // kvuli referencnim objektum kterym se definuje tabulka najde correspondujici tabulku
        String dskRoot = dsk.getDeskRoot();
        // A desk may store its rows in a root desk's table; the chain is followed until a desk has
        // no root, and the last table found wins. Example: A has root B, B has root C with table
        // T, so A is checked against T. A missing root skips the whole desk.
        while (dskRoot != null && dskRoot.length() > 0) {
          DbObject dskRootO = dbb.findObject(dskRoot);
          if (dskRootO == null) {
            report.add(ERROR_MARK+fullDeskName+": its desk root not found in dbbrowser-"+dskRoot);
            continue deskLoop;
          }
          deskTblName = dskRootO.getTable();
          dskRoot = dskRootO.getDeskRoot();
        }

        // Without a table name there is nothing to query for this desk.
        if (deskTblName == null || deskTblName.length() == 0) {
          report.add(ERROR_MARK+fullDeskName+":not found table name");
          continue;
        }

        Iterator members = dsk.getDeclaredMembers().iterator();
        boolean deskPrinted = false;
        memberLoop:
        while (members.hasNext()) {

          DbField dbf = (DbField)members.next();
          // Only reference, table, component and binary fields keep their links in a separate
          // relation table of one/many pairs; other field types are skipped.
          if (!dbf.getType().equals(DbFieldType.REFKEY_TYPE)     &&
              !dbf.getType().equals(DbFieldType.TABLE_TYPE)      &&
              !dbf.getType().equals(DbFieldType.COMPONENT_TYPE)  &&
              !dbf.getType().equals(DbFieldType.BINARY_TYPE)
             ) continue;

          // relationship objekty
          boolean binFld = dbf.getType().equals(DbFieldType.BINARY_TYPE);
          DbObject dskRef = null;
          // The field's database name is the name of its relation table.
          String RTableName = dbf.getDbName();
          String deskRefTblName = null;
          // The target table is resolved through the referenced class's own root chain, as for the
          // desk itself; a missing root here skips only this field.
          if (!binFld) {
            dskRef = dbb.findOriginalObject(dbf.getRefClass());
            deskRefTblName = dskRef.getTable();
            // kvuli referencnim objektum ktere definuji subclasy musi znova kvuli referencnimu objektu hledat
            // nasobne v root deskach
            dskRoot = dskRef.getDeskRoot();
            while (dskRoot != null && dskRoot.length() > 0) {
              DbObject dskRootO = dbb.findObject(dskRoot);
              if (dskRootO == null) {
                report.add(ERROR_MARK+dskRef.getClassName()+": desk root not found in dbbrowser-"+dskRoot);
                continue memberLoop;
              }
              deskRefTblName = dskRootO.getTable();
              dskRoot = dskRootO.getDeskRoot();
            }
            if (deskRefTblName == null || deskRefTblName.length() == 0) {
              report.add(ERROR_MARK+fullDeskName+","+dbf.getName()+":not found table name in ref class-"+dskRef.getClassName());
              continue;
            }
          } else {
            // Binary fields always point at the shared binary data table.
            deskRefTblName = BINDATA_TABLE_NAME;
          }

          // The desk name is printed once, and only for desks that have at least one checkable
          // relation field.
          if (!deskPrinted) {
            report.add("");
            report.add(fullDeskName+":");
            deskPrinted = true;
          }

          report.add("-");


          // The description mirrors the checks below. For REF, many holds the owner's id and one
          // holds the referenced id; for TAB, CMP and BIN, one holds the owner's id and many holds
          // the target id.
          if (dbf.getType().equals(DbFieldType.REFKEY_TYPE)) {
            report.add(dbf.getName()+"(REF)"+": "+deskTblName+".ID <-> many."+RTableName+".one <<-> "+deskRefTblName+".ID");
          } else if (dbf.getType().equals(DbFieldType.TABLE_TYPE)) {
            report.add(dbf.getName()+"(TAB)"+": "+deskTblName+".ID <->> one."+RTableName+".many <-> "+deskRefTblName+".ID");
          } else if (dbf.getType().equals(DbFieldType.COMPONENT_TYPE)) {
            report.add(dbf.getName()+"(CMP)"+": "+deskTblName+".ID <-> one."+RTableName+".many <-> "+deskRefTblName+".ID");
          } else if (dbf.getType().equals(DbFieldType.BINARY_TYPE)) {
            report.add(dbf.getName()+"(BIN)"+": "+deskTblName+".ID <->> one."+RTableName+".many <-> "+deskRefTblName+".ID");
          }

          // tabulkaReferenci.one, tabulkaReferenci.many
          // overeni, ze oba konce existuji ve vazanych tabulkach
          String qry = "select one,many from "+RTableName;
          String qry1 = null;
          ResultSet rs1 = null;
          boolean found = false;
          report.add("--step 1: Processing "+RTableName);
          // Full scan of the relation table; every pair is checked.
          ResultSet rs = stmt.executeQuery(qry);

          int counter = 0;
          int counter1 = 0;
          while (rs.next()) {
            counter++;
            int one  = rs.getInt("one");
            int many = rs.getInt("many");
            // Two existence queries per pair. Example: a TAB row with one=5 and many=9 looks up id
            // 5 in the desk table and id 9 in the target table; a REF row with the same values
            // looks up id 9 in the desk table and id 5 in the target table.
            qry1 = "select id from "+deskTblName+" where id=";
            if (dbf.getType().equals(DbFieldType.REFKEY_TYPE)) {
              qry1 += many;
            } else {
              qry1 += one;
            }
            // Executing again on stmt1 closes the previous lookup's result, so only stmt's scan
            // stays open.
            rs1 = stmt1.executeQuery(qry1);
            found = false;
            if (rs1.next()) found = true;
            // Both possible errors for this pair share this prefix, so each one shows the
            // offending ids.
            String errMsg = ERROR_MARK+":one="+one+",many="+many;
            if (!found) {
              if (dbf.getType().equals(DbFieldType.REFKEY_TYPE)) {
                report.add(errMsg+":many not found in "+deskTblName);
              } else {
                report.add(errMsg+":one not found in "+deskTblName);
              }
            }
            qry1 = "select id from "+deskRefTblName+" where id=";
            if (dbf.getType().equals(DbFieldType.REFKEY_TYPE)) {
              qry1 += one;
            } else {
              qry1 += many;
            }
            rs1 = stmt1.executeQuery(qry1);
            found = false;
            if (rs1.next()) found = true;
            if (!found) {
              if (dbf.getType().equals(DbFieldType.REFKEY_TYPE)) {
                report.add(errMsg+":one not found in "+deskRefTblName);
              } else {
                report.add(errMsg+":many not found in "+deskRefTblName);
              }
            }
          }
          // Row count per relation table, printed even when no errors were found.
          report.add("Processed rows in "+RTableName+":"+counter);
        } // cycle members in desk

      } // cycle desks
    } catch (Exception ex) {
      Log.err(ex);
      throw new EJBException(ex);
    } finally {
      // Statement close errors are ignored so that the connection is still returned.
      try { if (stmt  != null) stmt.close(); } catch (Exception e) { /* ignore */ }
      try { if (stmt1 != null) stmt1.close(); } catch (Exception e) { /* ignore */ }
      if (con != null) returnConnection(con);
    }
    // Mail is sent after the connection has been released. Report lines are joined with HTML line
    // breaks; mail failures are only logged and the report is returned anyway.
    if (sendByMail) {
      try {
        mailer = PlaantUtilities.getMailer((Properties)null);
        StringBuffer reportHtml = new StringBuffer();
        Iterator it = report.iterator();
        while (it.hasNext()) {
          reportHtml.append(it.next()).append("<BR>");
        }
        mailer.sendMail("Check Db integrity report", reportHtml.toString());
      } catch (MailerException mex) {
        Log.err(mex);
      } catch (Exception ex) {
        Log.err(ex);
      }
    }
    return report;
  }

  /**
   * pomocna metoda volana z checkDbRefIntegrity
   */
  public boolean checkDbStructure(Collection report) {

    // Starts true and turns false on the first failing query; each query has its own catch, so
    // every table is still tried and reported.
    boolean ok = true;
    String UNDER_MARK = "-";
    String ERROR_MARK = "**ERROR! ";
    String WARNING_MARK = "**WARNING! ";
    String BINDATA_TABLE_NAME = "plaant_bindata";
    String MAILER_REF = "java:comp/env/ejb/Mailer";

    // hlavicka reportu
    String title = "Database structure check";

    StringBuffer underS = new StringBuffer();
    for (int i = 0; i < title.length(); i++) {
      underS.append(UNDER_MARK);
    }
    report.add(title);
    report.add(underS.toString());

    Statement stmt = null;
    Connection con = null;
    try {
      con = getConnection();
      stmt  = con.createStatement();
      String dbInfo     = con.getMetaData().getDatabaseProductName()+","+con.getMetaData().getDatabaseProductVersion();
      String driverInfo = con.getMetaData().getDriverName()+","+con.getMetaData().getDriverVersion();
      report.add(dbInfo);
      report.add(driverInfo);
      StringBuffer underS1 = new StringBuffer();
      for (int i = 0; i < driverInfo.length(); i++) {
        underS1.append(UNDER_MARK);
      }
      report.add(underS1.toString());
      // test vsech tabulek
      Iterator it = dbb.getOriginalObjects().iterator();

      deskLoop:
      while (it.hasNext()) {
        DbObject dsk = (DbObject)it.next();
        if (dsk.getDeclaredMembers() == null || dsk.getDeclaredMembers().isEmpty()) continue;

        // Here the desk is named by package and desk name, while the integrity section uses the
        // class name.
        String fullDeskName = dsk.getPackageName()+"."+dsk.getDeskName();
        String deskTblName  = dsk.getTable();

        // kvuli referencnim objektum kterym se definuje tabulka najde correspondujici tabulku
        String dskRoot = dsk.getDeskRoot();
        while (dskRoot != null && dskRoot.length() > 0) {
          DbObject dskRootO = dbb.findObject(dskRoot);
          if (dskRootO == null) {
            report.add(ERROR_MARK+fullDeskName+": its desk root not found in dbbrowser-"+dskRoot);
            continue deskLoop;
          }
          deskTblName = dskRootO.getTable();
          dskRoot = dskRootO.getDeskRoot();
        }

        // Same root-chain resolution and missing-table handling as in the integrity check, so both
        // sections report the same tables.
        if (deskTblName == null || deskTblName.length() == 0) {
          report.add(ERROR_MARK+fullDeskName+":not found table name");
          continue;
        }

        // test jeji struktury
        String qry = "select id from "+deskTblName;
        report.add(" ");
        report.add(fullDeskName+",checking query:"+qry);
        try {
          // The result is never read; only whether the query fails matters. The open result is
          // closed by the next execute on the same statement.
          stmt.executeQuery(qry);
        } catch (Exception e) {
          report.add(ERROR_MARK+deskTblName+":"+e.getMessage());
          ok = false;
        }

        // test vsech relacnich tabulek kterymi jsou deklarovany cizi reference
        // a tabulek do kterych se vaze.
        Iterator members = dsk.getDeclaredMembers().iterator();
        boolean deskPrinted = false;
        memberLoop:
        while (members.hasNext()) {

          DbField dbf = (DbField)members.next();
          if (!dbf.getType().equals(DbFieldType.REFKEY_TYPE)     &&
              !dbf.getType().equals(DbFieldType.TABLE_TYPE)      &&
              !dbf.getType().equals(DbFieldType.COMPONENT_TYPE)  &&
              !dbf.getType().equals(DbFieldType.BINARY_TYPE)
             ) continue;

          // relationship objekty
          boolean binFld = dbf.getType().equals(DbFieldType.BINARY_TYPE);
          DbObject dskRef = null;
          String RTableName = dbf.getDbName();
          String deskRefTblName = null;
          if (!binFld) {
            dskRef = dbb.findOriginalObject(dbf.getRefClass());
            deskRefTblName = dskRef.getTable();
            // kvuli referencnim objektum ktere definuji subclasy musi znova kvuli referencnimu objektu hledat
            // nasobne v root deskach
            dskRoot = dskRef.getDeskRoot();
            while (dskRoot != null && dskRoot.length() > 0) {
              DbObject dskRootO = dbb.findObject(dskRoot);
              if (dskRootO == null) {
                report.add(ERROR_MARK+dskRef.getClassName()+": desk root not found in dbbrowser-"+dskRoot);
                continue memberLoop;
              }
              deskRefTblName = dskRootO.getTable();
              dskRoot = dskRootO.getDeskRoot();
            }
            if (deskRefTblName == null || deskRefTblName.length() == 0) {
              report.add(ERROR_MARK+fullDeskName+","+dbf.getName()+":not found table name in ref class-"+dskRef.getClassName());
              continue;
            }
          } else {
            deskRefTblName = BINDATA_TABLE_NAME;
          }

          if (!deskPrinted) {
            report.add("");
            report.add(fullDeskName+":");
            deskPrinted = true;
          }

          // tabulkaReferenci.one, tabulkaReferenci.many
          report.add("-field="+dbf.getName());
          // The relation table must expose both the one and many columns.
          qry = "select one,many from "+RTableName;
          report.add("Checking query:"+qry);
          try { stmt.executeQuery(qry); } catch (Exception e) {
            report.add(ERROR_MARK+RTableName+":"+e.getMessage());
            ok = false;
          }
          // The binary data table is not queried for its id column here; only the relation table
          // of a binary field is tried.
          if (!deskRefTblName.equals(BINDATA_TABLE_NAME)) {
            // reference je skutecne ke tride, id
            qry = "select id from "+deskRefTblName;
            report.add("Checking query:"+qry);
            try { stmt.executeQuery(qry); } catch (Exception e) {
              report.add(ERROR_MARK+deskRefTblName+":"+e.getMessage());
              ok = false;
            }
          }
        } // cycle members in desk
      } // cycle desks
    } catch (Exception ex) {
      // Failures outside the per-query catches, such as obtaining the connection or its metadata,
      // abort the check with EJBException.
      Log.err(ex);
      throw new EJBException(ex);
    } finally {
      try { if (stmt != null) stmt.close(); } catch (Exception e) { /* ignore */ }
      if (con != null) returnConnection(con);
    }
    return ok;
  }

  /**
   * Konstruuje vzorovy XML pro import dat desky
   * obsahuje hlavicku (fields) a vzorovy objekt
   * se soupisem jmen fieldu
   */
  public Collection createImportDataDeskXML(String importDeskName, boolean useRelationshipType) {

    // Plain list of XML lines; unlike the integrity report it is not written to a repository
    // document.
    Collection report = new ArrayList();

    String WARNING_MARK = "**WARNING! ";
    String fieldPrefix = "field_";
    String innObjPrefix = "innObject_";
    String encoding = "windows-1250";

    try{

      // For an unknown desk name the result is a warning followed by the class names of all known
      // desks, instead of XML.
      DbObject dsk = getCollectionsDbDsk(importDeskName);
      if (dsk == null) {
        report.add(WARNING_MARK+"Desk named "+importDeskName+" doesn\ufffdt exist!");
        Iterator it = dbb.getOriginalObjects().iterator();
        report.add("In this application we have:");
        while (it.hasNext()) {
          DbObject dsk1 = (DbObject)it.next();
          String dskClassName =  dsk1.getClassName();
          report.add(dskClassName);
        }
      } else {
        if (dsk.getMembers() != null) {
          // Tracks desks already expanded in this pass, so a desk met again emits only its simple
          // fields and cyclic references cannot recurse forever.
          ArrayList usedDesk = new ArrayList();
          String prefix = "";
          report.add("<?xml version=\"1.0\" encoding=\""+encoding+"\"?>");
          report.add("<desk name =\""+dsk.getClassName()+"\">");
          report.add("<fields>");
          boolean isHeader = true;
          boolean emptyKey = true;
          // Header pass: every tag gets an extra leading "f" (for example ffield_name) and
          // referenced desks' simple fields get key="true". This is the header format that
          // findExistingRowPK reads through getNodeHeaderInfo.
          report = addInnerDeskFieldsToXMLReport(report, usedDesk, dsk, prefix, useRelationshipType, isHeader ,emptyKey);
          report.add("</fields>");
          isHeader = false;
          report.add("<objects>");
          report.add("<"+"object_"+dsk.getDeskName()+">");
          // A fresh list lets the sample object expand the same desks again that the header pass
          // already expanded.
          usedDesk = new ArrayList();
          report = addInnerDeskFieldsToXMLReport(report, usedDesk, dsk, prefix, useRelationshipType, isHeader, emptyKey);
          report.add("</"+"object_"+dsk.getDeskName()+">");
          report.add("</objects>");
          report.add("</desk>");
        } else {
          report.add("This desk has no Declared Members");
        }
      }

      return report;

    } catch(Exception ex){
      Log.err(ex);
      throw new EJBException(ex);
    }

  }


  public Collection createImportDataDeskDTD(String importDeskName, boolean useRelationshipType) {

    Collection report = new ArrayList();

    String WARNING_MARK = "**WARNING! ";
    String fieldPrefix = "field_";
    String innObjPrefix = "innObject_";

    try{

      // Unknown desks and desks without members are reported the same way as in
      // createImportDataDeskXML.
      DbObject dsk = getCollectionsDbDsk(importDeskName);
      if (dsk == null) {
        report.add(WARNING_MARK+"Desk named "+importDeskName+" doesn\ufffdt exist!");
        Iterator it = dbb.getOriginalObjects().iterator();
        report.add("In this application we have:");
        while (it.hasNext()) {
          DbObject dsk1 = (DbObject)it.next();
          String dskClassName =  dsk1.getClassName();
          report.add(dskClassName);
        }
      } else {
        if (dsk.getMembers() != null) {
          ArrayList usedDesk = new ArrayList();
          String prefix = "";
          // The root element requires one header followed by one or more object elements of this
          // desk.
          report.add("<!ELEMENT objects (header, "+"object_"+dsk.getDeskName()+"+)>");
          report.add("<!ELEMENT header (object_"+dsk.getDeskName()+")>");
          report.add("<!ATTLIST header deskName CDATA #FIXED \""+dsk.getClassName()+"\" >");
          // The header's actionType defaults to createRow; importOneXMLRecord always uses
          // createRow for the top row whatever the header says.
          report.add("<!ATTLIST header actionType (createRow |updateRow) \"createRow\">");
          String masterPrefix = "object_"+dsk.getDeskName();
          boolean useActionType = true;
          report = addInnerDeskFieldsToDTDReport(report, usedDesk, dsk, prefix, masterPrefix, useRelationshipType, useActionType);
        } else {
          report.add("This desk has no Declared Members");
        }
      }

      return report;

    } catch(Exception ex){
      Log.err(ex);
      throw new EJBException(ex);
    }

  }


  /**
   * Imports one XML record. A header record is only stored; a data record resolves its references
   * and inner rows, then creates a new top-level row filled from the record.
   */
  public void importOneXMLRecord(String deskClassName, String oneXMLRecord, boolean isHeader,  boolean locDate) throws ImportDataException {
    try {

      Node rootNode;
      try {
        // Malformed XML is reported as an ImportDataException carrying the parser's message.
        Document doc = Xml.createDocument(oneXMLRecord);
        rootNode = doc.getDocumentElement();
      } catch(Exception ex) {
        Log.err(ex);
        throw new ImportDataException("Wrong XML format: "+ex.toString());
      }


      // The header is kept per desk class; a later header for the same class replaces the earlier
      // one.
      if (isHeader) {
        if (importDeskHeaders == null) importDeskHeaders = new HashMap();
        importDeskHeaders.put(deskClassName, rootNode);
        return;
      }

      Node rootNodeHeader;
      String actionType;
      try{
        // If no header has been stored yet, the map is still null, the lookup throws, and the
        // error is reported as a wrong header declaration.
        rootNodeHeader = (Node) importDeskHeaders.get(deskClassName);
        // Fixed to createRow, so the top desk itself is never matched by key fields:
        // findExistingRowPK returns null for it and the row below is always created new.
        actionType = "createRow";
      } catch(Exception ex){
        throw new ImportDataException("Wrong Header declaration : "+ex.toString());
      }

      String prefix = "";

      DbObject dbDsk = getCollectionsDbDsk(deskClassName);
      PlaantUniqueKey rowPK = null;

      // Must run before updateRecordConnector, because it creates or finds referenced rows and
      // stores their keys in rowPK attributes of the DOM that the update then reads.
      rowPK = findExistingRowPK(dbDsk, rootNode, rootNodeHeader, prefix, actionType, locDate);

      // The top-level row has no owner desk, field or key.
      String ownerDesk = null;
      String ownerField = null;
      PlaantUniqueKey ownerPrimaryKey = null;
      updateRecordConnector(rowPK , dbDsk, ownerDesk, ownerField, ownerPrimaryKey, rootNode, rootNodeHeader, prefix, locDate);

      return;

    } catch (Throwable th) {
      if (th instanceof ImportDataException) {
        throw (ImportDataException)th;
      }else {
        throw new ImportDataException(th.getMessage());
      }
    }
  }

  /**
   * Header tags are data tags with an extra leading "f": for field_addr.city it reads
   * ffield_addr.city. If several header elements match, the last one's attribute wins; with no
   * match the empty initial value is returned.
   */
  private String getNodeHeaderInfo(String nodeName, String attName, Node rootNodeHeader) throws ImportDataException {
    String attValue = "";
    String hnodeName = "f"+nodeName;

    NodeList childrenList = ((Element)rootNodeHeader).getElementsByTagName(hnodeName);
    for (int i=0; i<childrenList.getLength(); i++) {
      Node subNode = childrenList.item(i);
      attValue = ((Element)subNode).getAttribute(attName);
    }

    return attValue;
  }


  /**
   * Appends one desk's XML tags: simple fields first, then, on the first visit of the desk, binary
   * fields, references wrapped in refObject and inner tables wrapped in innObject, recursing into
   * the referenced desks.
   */
  private Collection addInnerDeskFieldsToXMLReport(Collection report, ArrayList usedDesk, DbObject dsk, String prefix, boolean useRelationshipType, boolean isHeader, boolean emptyKey) {

    String hPrefix = "";
    String hkey = "";
    String hcreatable = "";
    String hupdatable = "";
    // Only the header pass adds the "f" tag prefix and the key, createable and updatable
    // attributes.
    if (isHeader){
      hPrefix = "f";
      hkey = " key=\"true\" ";
      hcreatable = " createable=\"true\" ";
      hupdatable = " updatable=\"true\" ";
    }


    boolean useSimpleTypeOnly = false;

    String prefixActual = prefix;
    String tag = "";
    Log.deb("Prefix: "+prefix);

    // A desk already expanded in this pass is emitted with its simple fields only, which ends
    // recursion on cycles.
    if (usedDesk.contains(dsk.getClassName())) {
      useSimpleTypeOnly = true;
    } else {
      usedDesk.add(dsk.getClassName());
    }


    Iterator members = dsk.getMembers().iterator();
    while (members.hasNext()) {
      DbField dbf = (DbField)members.next();
      // Component fields are not excluded here, so they appear as plain field tags next to simple
      // fields.
      if (dbf.getType().equals(DbFieldType.REFKEY_TYPE)        ||
          dbf.getType().equals(DbFieldType.TABLE_TYPE)         ||
          dbf.getType().equals(DbFieldType.BINARY_TYPE)
         ) continue;

      tag = prefixActual+dbf.getName();

      // emptyKey true omits the key attribute; the caller passes true for the top desk and inner
      // tables and false for referenced desks.
      if (emptyKey) {
        report.add("<" + hPrefix + "field_" + tag+">"+"</" + hPrefix +"field_" + tag+">");
      } else {
        report.add("<" + hPrefix + "field_" + tag +hkey +">"+"</" + hPrefix + "field_" + tag +">");
      }

    }

    if (!useSimpleTypeOnly) {

      members = dsk.getMembers().iterator();
      while (members.hasNext()) {
        DbField dbf = (DbField)members.next();
        tag = prefixActual+dbf.getName();
        // Nested tags carry the dotted path: field addr gives prefix "addr.", so its member city
        // becomes field_addr.city.
        String prefixNext = tag+".";
        String nextDeskName = dbf.getRefClass();;


        if (dbf.getType().equals(DbFieldType.BINARY_TYPE) ) {
          report.add("<" + hPrefix + "field_" + tag +">"+"</" + hPrefix + "field_" + tag +">");
        }

        if (dbf.getType().equals(DbFieldType.REFKEY_TYPE) ) {

            DbObject dskNext = getCollectionsDbDsk(nextDeskName);
            if (dskNext == null) {
              report.add("**ERROR!Desk named "+nextDeskName+" doesn\ufffdt exist!");
            } else {
              report.add("<" + hPrefix + "field_" + tag +hcreatable+hupdatable +">");
              report.add("<" + hPrefix + "refObject_" + tag +">");
              // Referenced desks get key="true" on their simple fields in the header, so an import
              // matches existing referenced rows by those fields.
              emptyKey = false;
              report = addInnerDeskFieldsToXMLReport(report, usedDesk, dskNext, prefixNext,  useRelationshipType, isHeader, emptyKey);
              report.add("</" + hPrefix + "refObject_" + tag +">");
              report.add("</" + hPrefix + "field_" + tag +">");
            }

        }


        if (dbf.getType().equals(DbFieldType.TABLE_TYPE) ) {
          // With useRelationshipType, association-type tables are left out of the sample entirely.
          if (dbf.getRelationshipType()==DbField.ASSOCIATION_RELATIONSHIP && useRelationshipType) continue;


            DbObject dskNext = getCollectionsDbDsk(nextDeskName);
            if (dskNext == null) {
              report.add("**ERROR!Desk named "+nextDeskName+" doesn\ufffdt exist!");
            } else {
              report.add("<" + hPrefix + "field_" + tag +" >");
              report.add("<" + hPrefix + "innObject_" + tag +">");
              emptyKey = true;
              report = addInnerDeskFieldsToXMLReport(report, usedDesk, dskNext, prefixNext, useRelationshipType, isHeader, emptyKey);
              report.add("</" + hPrefix + "innObject_" +  tag +">");
              report.add("</" + hPrefix + "field_" + tag +">");
            }
        }

      }
    }

    return report;
  }



  /**
   * Appends DTD declarations for one desk: first its content model, listing simple fields and then
   * relation fields in member order, then element and attribute declarations, recursing into
   * referenced and inner desks under their wrapper element names.
   */
  private Collection addInnerDeskFieldsToDTDReport(Collection report, ArrayList usedDesk, DbObject dsk, String prefix, String masterPrefix, boolean useRelationshipType, boolean useActionType) {

    String prefixActual = prefix;
    String tag = "";
    boolean useSimpleTypeOnly = false;

    if (usedDesk.contains(dsk.getClassName())) {
      useSimpleTypeOnly = true;
    } else {
      usedDesk.add(dsk.getClassName());
    }


    int howManyFields = 0;
    // Example: a desk with simple fields a and b and a reference r yields <!ELEMENT object_X
    // (field_a,field_b,field_r)>.
    String reportLine = "<!ELEMENT "+masterPrefix+" (";

    Iterator members = dsk.getMembers().iterator();
    while (members.hasNext()) {
      DbField dbf = (DbField)members.next();
      if (dbf.getType().equals(DbFieldType.REFKEY_TYPE)        ||
          dbf.getType().equals(DbFieldType.TABLE_TYPE)         ||
          dbf.getType().equals(DbFieldType.BINARY_TYPE)
         ) continue;

        // A comma goes before every name except the first, counted across both loops.
        if (howManyFields != 0) reportLine = reportLine+",";
        tag = prefixActual+dbf.getName();
        reportLine = reportLine+"field_" + tag;
        howManyFields++;
    }


    if (!useSimpleTypeOnly) {

      members = dsk.getMembers().iterator();
      while (members.hasNext()) {
        DbField dbf = (DbField)members.next();

         if (!dbf.getType().equals(DbFieldType.REFKEY_TYPE)        &&
             !dbf.getType().equals(DbFieldType.TABLE_TYPE)
             )continue;

         // Association tables are skipped when useRelationshipType is set, matching the XML
         // sample, while references are always kept.
         if (dbf.getType().equals(DbFieldType.REFKEY_TYPE)           ||
             dbf.getType().equals(DbFieldType.TABLE_TYPE))
           { if (!dbf.getType().equals(DbFieldType.REFKEY_TYPE)    &&
                  (dbf.getRelationshipType()==DbField.ASSOCIATION_RELATIONSHIP && useRelationshipType)) continue;}


        if (howManyFields != 0) reportLine = reportLine+",";
        tag = prefixActual+dbf.getName();
        reportLine = reportLine+"field_" + tag;
        howManyFields++;
      }
    }

    // Binary fields never enter the content model, although the XML sample emits tags for them.
    reportLine = reportLine+")>";
    report.add(reportLine);

    members = dsk.getMembers().iterator();
    while (members.hasNext()) {
      DbField dbf = (DbField)members.next();
      if (dbf.getType().equals(DbFieldType.REFKEY_TYPE)        ||
          dbf.getType().equals(DbFieldType.TABLE_TYPE)         ||
          dbf.getType().equals(DbFieldType.BINARY_TYPE)
         ) continue;

        tag = prefixActual+dbf.getName();
        // Every simple field may carry a key attribute that defaults to true.
        report.add("<!ELEMENT "+"field_" + tag+" (#PCDATA)>");
        report.add("<!ATTLIST "+"field_" + tag+" key (true|false) \"true\" >");
    }


    if (!useSimpleTypeOnly) {

      members = dsk.getMembers().iterator();
      while (members.hasNext()) {
        DbField dbf = (DbField)members.next();
        tag = prefixActual+dbf.getName();
        String prefixNext = tag+".";
        String nextDeskName = dbf.getRefClass();;

        if (!dbf.getType().equals(DbFieldType.REFKEY_TYPE)        &&
            !dbf.getType().equals(DbFieldType.TABLE_TYPE)
            )continue;

         if (dbf.getType().equals(DbFieldType.REFKEY_TYPE)           ||
             dbf.getType().equals(DbFieldType.TABLE_TYPE))
           { if (!dbf.getType().equals(DbFieldType.REFKEY_TYPE)    &&
                  (dbf.getRelationshipType()==DbField.ASSOCIATION_RELATIONSHIP && useRelationshipType)) continue;}

        if (dbf.getType().equals(DbFieldType.REFKEY_TYPE) ) {

            DbObject dskNext = getCollectionsDbDsk(nextDeskName);
            if (dskNext == null) {
              report.add("**ERROR!Desk named "+nextDeskName+" doesn\ufffdt exist!");
            } else {
              // A reference holds exactly one refObject; an inner table (below) holds one or more
              // innObject elements.
              report.add("<!ELEMENT "+"field_" + tag+" (refObject_"+tag+")>");
              report.add("<!ATTLIST "+"field_" + tag+" creatable (true|false) \"true\" >");
              report.add("<!ATTLIST "+"field_" + tag+" updatable (true|false) \"true\" >");
              String masterPrefixNext = "refObject_"+tag;
              // The nested desk's content model is declared under the wrapper name, for example
              // refObject_owner, which the field element contains.
              report = addInnerDeskFieldsToDTDReport(report, usedDesk, dskNext, prefixNext, masterPrefixNext, useRelationshipType, useActionType);
            }

        }


        if (dbf.getType().equals(DbFieldType.TABLE_TYPE) ) {


            DbObject dskNext = getCollectionsDbDsk(nextDeskName);
            if (dskNext == null) {
              report.add("**ERROR!Desk named "+nextDeskName+" doesn\ufffdt exist!");
            } else {
              report.add("<!ELEMENT "+"field_" + tag+" (innObject_"+tag+"+)>");
              report.add("<!ATTLIST "+"field_" + tag+" updatable (true|false) \"true\" >");
              String masterPrefixNext = "innObject_"+tag;
              report = addInnerDeskFieldsToDTDReport(report, usedDesk, dskNext, prefixNext, masterPrefixNext, useRelationshipType, useActionType);
            }

        }

      }
    }

    return report;
  }


  /**
   * For one record node: collects key fields into a filter, finds or creates every referenced row
   * and stores its key in the node, descends into inner table objects, and finally, unless the
   * action is createRow, looks up the existing row matching the keys.
   */
  private PlaantUniqueKey findExistingRowPK(DbObject dbDsk, Node node, Node rootNodeHeader, String prefix, String actionType, boolean locDate) throws ImportDataException {

    PlaantUniqueKey PK = null;
    boolean findOldRowPK = true;
    Filter flt = null;


    // With createRow the desk's own key fields are not collected, but references and inner tables
    // below are still processed.
    if ("createRow".equals(actionType)) findOldRowPK = false;
    // Identifies this lookup by desk class plus the key conditions added below, and is used as the
    // cache key.
    FindRowKey findRowKey = new FindRowKey(dbDsk.getClassName());

    Iterator members = dbDsk.getMembers().iterator();
    String tag = "";
    while (members.hasNext()) {
      DbField dbf = (DbField)members.next();
      if (!dbf.getType().equals(DbFieldType.REFKEY_TYPE)       &&
          !dbf.getType().equals(DbFieldType.TABLE_TYPE)        &&
          !dbf.getType().equals(DbFieldType.BINARY_TYPE)       &&
          findOldRowPK) {


          tag = "field_"+prefix+dbf.getName();
          Node tagField = Xml.findNode(node, tag);
          if (tagField != null) {

            // Only fields flagged key="true" in the header take part in matching.
            String keyS = getNodeHeaderInfo(tag, "key", rootNodeHeader);
            if ("true".equals(keyS)) {
              String strFieldValue = null;
              NodeList nTagFieldList = tagField.getChildNodes();
              // Only the first child's value is read; an empty element leaves the value null.
              Node nTagField = nTagFieldList.item(0);
              if (nTagField != null){
                strFieldValue = nTagField.getNodeValue();
              }
              if (flt == null) flt = new Filter();

              Column col = new Column();
              col.setColumnName(dbf.getName());
              col.setDbField(dbf);
              // prazdna hodnota hleda NULL, jinak rovnost
              if (strFieldValue == null)   flt.addRule( new FilterRule(Filter.AND_OP, 0, col, Filter.EMPTY_CRIT, strFieldValue, 0, false , false));
              else                         flt.addRule( new FilterRule(Filter.AND_OP, 0, col, Filter.EQUAL_CRIT, strFieldValue, 0, false , false));
              // Example: name with value Smith adds "name=Smith", and an empty name adds
              // "name=null", which keeps the two cases apart in the cache key.
              findRowKey.addCondition(dbf.getName()+"="+strFieldValue);

            }
          }
      }

      if (dbf.getType().equals(DbFieldType.REFKEY_TYPE)        ) {
          tag = "field_"+prefix+dbf.getName();
          Node tagField = Xml.findNode(node, tag);
          if (tagField != null) {
            PlaantUniqueKey rowPKNext = null;
            try {

              String prefixNext = prefix+dbf.getName()+".";
              String nextDeskName = dbf.getRefClass();
              DbObject dbDskNext = getCollectionsDbDsk(nextDeskName);

              // updatable defaults to false and createable to true unless the header says
              // otherwise.
              boolean updatable = false;
              String updatableS = getNodeHeaderInfo(tag, "updatable", rootNodeHeader);
              if ("true".equals(updatableS)) updatable = true;
              boolean createable = true;
              String createableS = getNodeHeaderInfo(tag, "createable", rootNodeHeader);
              if ("false".equals(createableS)) createable = false;
              // Any value other than createRow makes the nested lookup match existing referenced
              // rows by their key fields.
              String actionTypeNext = "??? ??? ??? ???";

              tag = "refObject_"+prefix+dbf.getName();
              NodeList nTagFieldList = ((Element)tagField).getElementsByTagName(tag);
              // For each refObject element: an existing row is updated only if updatable, and a
              // missing row is created only if createable.
              for (int i=0; i<nTagFieldList.getLength(); i++) {
                Node nodeNext = nTagFieldList.item(i);
                rowPKNext = findExistingRowPK(dbDskNext, nodeNext, rootNodeHeader, prefixNext, actionTypeNext, locDate);
                if (rowPKNext == null) {
                  if (createable) {
                    String ownerDeskNext = null;
                    String ownerFieldNext = null;
                    PlaantUniqueKey ownerPrimaryKeyNext = null;
                    rowPKNext = updateRecordConnector(null, dbDskNext, ownerDeskNext, ownerFieldNext, ownerPrimaryKeyNext, nodeNext, rootNodeHeader, prefixNext, locDate);
                  }
                } else {
                  if (updatable) {
                    String ownerDeskNext = null;
                    String ownerFieldNext = null;
                    PlaantUniqueKey ownerPrimaryKeyNext = null;
                    updateRecordConnector(rowPKNext , dbDskNext, ownerDeskNext, ownerFieldNext, ownerPrimaryKeyNext, nodeNext, rootNodeHeader, prefixNext, locDate);
                  }
                }
                // The found or created key is stored on the field element as rowPK, where
                // updateRecordConnector later reads it to set the reference.
                if (rowPKNext != null) ((Element)tagField).setAttribute("rowPK",""+rowPKNext.getPrimaryKey());
              }
            } catch(ImportDataException Imdex){
              throw Imdex;
            } catch (Exception ex) {
              Log.err(ex);
              ctx.setRollbackOnly(); // vycistit DB
              throw new EJBException(ex);
            }
            // No key means either no refObject element or a missing row that may not be created;
            // both roll back and fail the import.
            if (rowPKNext==null) {
              ctx.setRollbackOnly(); // vycistit DB
              throw new ImportDataException("Cannot create reference: "+tag);
            }

          }
      }

      // Inner objects are searched with the parent's action type and their results are discarded;
      // the walk is there so that references inside inner objects are resolved and their rowPK
      // attributes set.
      if (dbf.getType().equals(DbFieldType.TABLE_TYPE)        ) {
          tag = "field_"+prefix+dbf.getName();
          Node tagField = Xml.findNode(node, tag);
          if (tagField != null) {
            try {
              String prefixNext = prefix+dbf.getName()+".";
              String nextDeskName = dbf.getRefClass();
              DbObject dbDskNext = getCollectionsDbDsk(nextDeskName);
              PlaantUniqueKey rowPKNext = null;
              String actionTypeNext = actionType;

              tag = "innObject_"+prefix+dbf.getName();
              NodeList nTagFieldList = ((Element)tagField).getElementsByTagName(tag);
              for (int i=0; i<nTagFieldList.getLength(); i++) {
                Node nodeNext = nTagFieldList.item(i);
                rowPKNext = findExistingRowPK(dbDskNext, nodeNext, rootNodeHeader, prefixNext, actionType, locDate);
              }

            } catch (ImportDataException imdex) {
              throw imdex;
            } catch (Exception ex) {
              Log.err(ex);
              throw new EJBException(ex);
            }
          }
        }
    }


    // The cache is consulted only after references have been resolved, so those side effects
    // happen even on a cache hit. Null results are not cached, so a missing row is queried again
    // next time.
    if (findOldRowPK) {
      MetadataImpl mtd = new MetadataImpl();
      mtd.setDomain(new DomainImpl(dbDsk.getClassName()));
      mtd.setFilter(flt);
      PlaantUniqueKey cacheHit = FindRowCache.get().get(findRowKey);
      if (cacheHit != null) return cacheHit;
      try {
          PK = desk.getMatchingPrimaryKey(mtd);
          if (PK == null) return PK;
          FindRowCache.get().put(findRowKey, PK);
          return PK;
      } catch(Exception ex) {
          Log.err("MetadataChanged failed: "+ex);
          throw new EJBException(ex);
      }
    }

    return PK;

  }




  /**
   * Creates the row when rowPK is null, replaces or appends its inner table rows, sets simple
   * fields from parsed text and references from rowPK attributes, and writes the row only if every
   * field parsed.
   */
  private PlaantUniqueKey updateRecordConnector(PlaantUniqueKey rowPK, DbObject dbDsk, String ownerDesk, String ownerField,
                                             PlaantUniqueKey ownerPrimaryKey, Node node, Node rootNodeHeader, String prefix, boolean locDate) throws ImportDataException {
    //nastavi a updatuje hodnoty ve vsech prvcich rowPK

    RecordConnector rc = null;
    boolean usedOldRowPK = true;
    StringBuffer formattingErrors = null;

    try {
        if (rowPK == null) {
          rowPK = desk.createRow(dbDsk.getClassName(), null, ownerDesk, ownerField, ownerPrimaryKey, true, false);
          usedOldRowPK = false;
        }

        rc = desk.getRecordConnector(rowPK);

        Iterator members = dbDsk.getMembers().iterator();
        String tag = "";
        while (members.hasNext()) {
          DbField dbf = (DbField)members.next();

          // Inner tables are handled before the simple fields are set, in a loop of their own over
          // the members.
          if (dbf.getType().equals(DbFieldType.TABLE_TYPE)     ){

              tag = "field_"+prefix+dbf.getName();
              Node tagField = Xml.findNode(node, tag);
              if (tagField != null) {
                String prefixNext = prefix+dbf.getName()+".";
                String nextDeskName = dbf.getRefClass();;
                DbObject dbDskNext = getCollectionsDbDsk(nextDeskName);
                String ownerDeskNext = dbDsk.getClassName();
                String ownerFieldNext = dbf.getName();
                PlaantUniqueKey ownerPrimaryKeyNext = rowPK;
                boolean updatable = false;

                String updatableS = getNodeHeaderInfo(tag, "updatable", rootNodeHeader);
                if ("true".equals(updatableS)) updatable = true;


                // Existing inner rows are removed unless the header marks the table updatable and
                // the row already existed. So a non-updatable table is replaced by the XML's
                // objects, while an updatable one on an existing row keeps its rows and gets the
                // XML's objects appended.
                if (!updatable || !usedOldRowPK) {
                    PrimaryKeyCollection pkCol = (PrimaryKeyCollection)rc.getFieldConnector(dbf.getName()).getValue();
                    if (pkCol != null) {
                        Iterator it;

                        List pkList = pkCol.getPrimaryKeys(desk, rowPK, dbf.getName(), null);
                        it = pkList.iterator();
                        while (it.hasNext()) {
                          PlaantUniqueKey ndp = (PlaantUniqueKey) it.next();
                          desk.removeRow(ndp, ownerDeskNext, ownerFieldNext, ownerPrimaryKeyNext);
                        }

                    }
                }

                tag = "innObject_"+prefix+dbf.getName();
                NodeList nTagFieldList = ((Element)tagField).getElementsByTagName(tag);
                for (int i=0; i<nTagFieldList.getLength(); i++) {
                    Node nodeNext = nTagFieldList.item(i);
                    // Inner objects are always created as new rows owned by this row and field.
                    updateRecordConnector(null , dbDskNext, ownerDeskNext, ownerFieldNext, ownerPrimaryKeyNext, nodeNext, rootNodeHeader, prefixNext, locDate);
                }

              }
          }
        }

        // The connector is fetched again after the inner rows were created and removed, and the
        // values below are set on this newer connector.
        rc = desk.getRecordConnector(rowPK);

        members = dbDsk.getMembers().iterator();
        tag = "";
        if (bundle == null) bundle=ResourceBundle.getBundle ("ClientBundle", dbb.currentUserLocale());

        while (members.hasNext()) {
              DbField dbf = (DbField)members.next();
              if (!dbf.getType().equals(DbFieldType.REFKEY_TYPE)        &&
                  !dbf.getType().equals(DbFieldType.TABLE_TYPE)         &&
                  !dbf.getType().equals(DbFieldType.BINARY_TYPE)
                 ) {
              tag = "field_"+prefix+dbf.getName();
              Node tagField = Xml.findNode(node, tag);



              if (tagField != null) {
                  String strFieldValue = null;
                  NodeList nTagFieldList = tagField.getChildNodes();
                  Node nTagField = nTagFieldList.item(0);
                  if (nTagField != null) {
                       strFieldValue = nTagField.getNodeValue();
                  }
                try {
                // With locDate, values are parsed in the current user's locale, otherwise in
                // English, for example for dates and decimal separators.
                if (locDate) rc.getFieldConnector(dbf.getName()).setValue(gf.parse(strFieldValue, dbf, dbb.currentUserLocale(), bundle));
                else         rc.getFieldConnector(dbf.getName()).setValue(gf.parse(strFieldValue, dbf, Locale.ENGLISH, bundle));

                } catch (FormattingException fex) {
                   // Formatting errors are collected for all fields instead of stopping at the
                   // first; each line reads tab, field name, colon, value, dash, message, followed
                   // by the expected-format example when one is available.
                   if (formattingErrors == null) formattingErrors = new StringBuffer("Formatting errors:\n");
                   formattingErrors.append("\t").append(dbf.getName()).append(":").append(strFieldValue)
                   .append(" - ").append(fex.getMessage());
                   String expected = gf.getFormatExample(dbf, locDate ? dbb.currentUserLocale() : Locale.ENGLISH, bundle);
                   if (expected != null) formattingErrors.append(expected);
                   formattingErrors.append("\n");
                }

             }
              }

         // reference
         if (dbf.getType().equals(DbFieldType.REFKEY_TYPE)        ) {
           tag = "field_"+prefix+dbf.getName();
           Node tagField = Xml.findNode(node, tag);
           if (tagField != null) {
             Object refKeyValue = null;
             // Reads the key that findExistingRowPK stored for this reference.
             refKeyValue = ((Element)tagField).getAttribute("rowPK");
             Log.deb("refKeyValue               ++++ "+refKeyValue);
             PlaantUniqueKey refPuk = null;
             if (refKeyValue != null) refPuk = new PlaantUniqueKeyImpl(new DomainImpl(dbf.getRefClass()), Integer.valueOf((String)refKeyValue));
             rc.getFieldConnector(dbf.getName()).setValue(refPuk);
           }
         }
       }
       // The row is written only when every field parsed; otherwise the error is raised below.
       if (formattingErrors == null) { // no formatting errors
         desk.updateRow(rowPK, ownerDesk, ownerField, ownerPrimaryKey, rc);
       }
     } catch (com.ixnovia.plaant.businessFunctions.UpdateException ex) {
       ctx.setRollbackOnly(); // vycistit DB
       throw new ImportDataException(ex);
     } catch (Exception ex) {
       ctx.setRollbackOnly(); // vycistit DB
       Log.err(ex);
       throw new EJBException(ex);
     }

     // Raised after the try block so that its generic catch cannot wrap it; the rollback discards
     // rows created earlier in the same import.
     if (formattingErrors != null) {  // there are some formatting errors
       ctx.setRollbackOnly(); // vycistit DB
       throw new ImportDataException(new UpdateException(formattingErrors.toString()));
     }


    return rowPK;
  }



    /**
     * Appends the value for one dotted field path of a row under nodeData. The first segment is
     * handled here and the rest is passed down: for customer.address.city, customer is read here
     * and address.city goes to the referenced or inner rows.
     */
    private org.dom4j.Element addDataTONodeData(String fieldIdent, PlaantUniqueKey rowPK, DbObject dbDsk, org.dom4j.Element nodeData, String prefix, MetadataImpl mtd) {
      // pridava k elementu nodeData data z rowPK pod elementem fieldIdent
      // dle nastaveni v mtd pro vsechny jeho nasledniky
      // filter v mtd zatim nepouziva

      RecordConnector rc = null;
      try {
          rc = desk.getRecordConnector(rowPK);
      } catch (Exception ex) {
          Log.err(ex);
          throw new EJBException(ex);
      }

      DbField dbf = null;


    int          dot;
    String       fieldName;
    String       fieldIdentTail;

    dot = fieldIdent.indexOf('.');
    if (dot < 0) {
      fieldName       = fieldIdent;
      fieldIdentTail  = null;
    } else {
      fieldName       = fieldIdent.substring(0, dot);
      fieldIdentTail  = fieldIdent.substring(dot + 1);
    }

      dbf = dbDsk.getMember(fieldName);

          // A new field element is added for every call, so two paths through the same field
          // produce two sibling elements.
          String tag = "field_" + prefix + dbf.getName();
          org.dom4j.Element tagField = nodeData.addElement(tag);
          if (tagField != null) {

              // Plain values are written as CDATA, with null written as an empty string.
              if (!dbf.getType().equals(DbFieldType.REFKEY_TYPE)         &&
                  !dbf.getType().equals(DbFieldType.TABLE_TYPE)          &&
                  !dbf.getType().equals(DbFieldType.BINARY_TYPE)         &&
                  !dbf.getType().equals(DbFieldType.COMPONENT_TYPE)
                 ) {
                Object fieldValue = rc.getFieldConnector(dbf.getName()).getValue();
                if (fieldValue == null) fieldValue = "";
                String fieldValueS = fieldValue.toString();
                org.dom4j.CDATA cData = org.dom4j.DocumentHelper.createCDATA(fieldValueS);
                tagField.add(cData);
              }

              // A binary field is exported as the primary key of its binary data, not as its
              // content.
              if (dbf.getType().equals(DbFieldType.BINARY_TYPE)) {
                 BinaryData  fieldValue = (BinaryData)rc.getFieldConnector(dbf.getName()).getValue();
                 if (fieldValue != null) {
                   Number pk =  fieldValue.getPrimaryKey();
                   String pkS = pk.toString();
                   org.dom4j.Text textElem=org.dom4j.DocumentHelper.createText(pkS);
                   tagField.add(textElem);
                 }
              }

              if (dbf.getType().equals(DbFieldType.REFKEY_TYPE)  ) {
                try{
                    PlaantUniqueKey rowPKNext =  (PlaantUniqueKey)rc.getFieldConnector(dbf.getName()).getValue();

                    String prefixNext = prefix+dbf.getName()+".";
                    String nextDeskName = dbf.getRefClass();
                    DbObject dbDskNext = getCollectionsDbDsk(nextDeskName);
                    tag = "refObject_"+prefix+dbf.getName();
                    // The referenced row is written inside a refObject element below the field
                    // element.
                    org.dom4j.Element nodeDataNext = tagField.addElement(tag);
                    addDataTONodeData(fieldIdentTail, rowPKNext, dbDskNext, nodeDataNext, prefixNext, mtd);


                } catch (Exception ex) {
                      Log.err(ex);
                      ctx.setRollbackOnly(); // vycistit DB
                      throw new EJBException(ex);
                }

              }
              if (dbf.getType().equals(DbFieldType.TABLE_TYPE) || dbf.getType().equals(DbFieldType.COMPONENT_TYPE)  ) {
                try{
                    String prefixNext = prefix+dbf.getName()+".";
                    String nextDeskName = dbf.getRefClass();
                    DbObject dbDskNext = getCollectionsDbDsk(nextDeskName);
                    tag = "innObject_"+prefix+dbf.getName();
                    org.dom4j.Element nodeDataNext = tagField.addElement(tag);
                    PlaantUniqueKey rowPKNext;

                    PrimaryKeyCollection pkCol = (PrimaryKeyCollection)rc.getFieldConnector(dbf.getName()).getValue();
                    if (pkCol != null) {
                        // An empty copy of the innObject element is taken before it is filled. The
                        // first inner row fills the original element, and each later row gets its
                        // own copy added as a sibling under the field element.
                        org.dom4j.Element innObjectEmptyNode = nodeDataNext.createCopy();
                        Iterator it;
                        boolean isFirst = true;
                        List pkList = pkCol.getPrimaryKeys(desk, rowPK, dbf.getName(), null);
                        it = pkList.iterator();
                        while (it.hasNext()) {
                          rowPKNext = (PlaantUniqueKey) it.next();
                          if (isFirst) {
                            isFirst = false;
                            addDataTONodeData(fieldIdentTail, rowPKNext, dbDskNext, nodeDataNext, prefixNext, mtd);
                          } else {
                            org.dom4j.Element innObjectNode = innObjectEmptyNode.createCopy();
                            tagField.add(innObjectNode);
                            addDataTONodeData(fieldIdentTail, rowPKNext, dbDskNext, innObjectNode, prefixNext, mtd);
                          }
                        }
                    }
                } catch (Exception ex) {
                      Log.err(ex);
                      throw new EJBException(ex);
                }
              }


      }

      return nodeData;
    }


    /**
     * Builds one fields element and adds, for each column of the metadata in order, the value
     * found along that column's field path; any failure is reported as RemoteException with the
     * message.
     */
    public String getReportData(String deskName, PlaantUniqueKey pk, MetadataImpl mtd) throws RemoteException, QueryException  {
     // pro jedno PlaantUniqueKey pk vrati data v xml formatu

       try{
           DbObject dbDsk = getCollectionsDbDsk(deskName);

           org.dom4j.Element elementData = null;
           elementData   = org.dom4j.DocumentHelper.createElement("fields");

           String prefix = "";


           Columns cols = mtd.getColumns();
           Column col = null;
           for(int colIndex=0; colIndex < cols.getColumnCount(); colIndex++){
             col = cols.getColumn(colIndex);
             elementData = addDataTONodeData(col.getColumnName(), pk, dbDsk, elementData, prefix, mtd);
           }

           return elementData.asXML();
       } catch (Exception ex)  {
           Log.deb(ex.toString());
           throw new RemoteException(ex.getMessage());
       }
     }

    /**
     * Delegates the key lookup for report rows to Desk, collecting them into an in-memory
     * container.
     */
    public List getReportDataPKCol(String deskClassName, MetadataImpl mtd) {
      // vraci pole kolekce PrimaryKeys pro zpristupneni dat do reportu

      try {
           return desk.metadataChanged(mtd, null, null, new PlaantMemoryContainer(), false, true);
      } catch (Exception ex) {
           throw new EJBException(ex);
      }
     }









    /**
     * Turns a generated header document into a sample object: the leading "f" is dropped from
     * every tag, attributes are kept, and the children are wrapped in object_ plus the desk name.
     */
    private String transformFHeaderToHeader(String fReport, String deskName) {

     // prevede hlavicku <fields>...</fields> do <object_ deskName>...</ object_ deskName>
     // (odstrani prefix "f" z nazvu tagu) se zachovanim atributu

     String headerBegin = "<object_"+deskName+">";
     String headerEnd = "</object_"+deskName+">";


     try {
         Document doc = Xml.createDocument(fReport);
         Node rootfReport = doc.getDocumentElement();

         Node fieldFNode = Xml.findNode(rootfReport, "fields");

         String fNode = NodePrinter.print(fieldFNode);

         StringBuffer objBuffer = new StringBuffer(fNode.length());
         boolean critical = false;

         // After each '<', and after a '/' that follows it, one 'f' is dropped. Example: <ffield_a
         // key="true"> becomes <field_a key="true"> and </ffield_a> becomes </field_a>. Any other
         // character ends the check, so <?xml is copied unchanged.
         for(int i=0; i < fNode.length(); i++){
           if (critical) {
             if (fNode.charAt(i) == ('f')) {
               critical = false;
             } else {
               objBuffer.append(fNode.charAt(i));
               if (fNode.charAt(i) != '/') critical = false;
             }
           } else {
            objBuffer.append(fNode.charAt(i));
           }
          if (fNode.charAt(i) == '<') critical = true;
         }

         String wfReport = objBuffer.toString();
         objBuffer = null;

         doc = Xml.createDocument(wfReport);
         Node rootWfReport = doc.getDocumentElement();
         String childsNodesString = "";

         // The root, which the scan also rewrote from fields to ields, is discarded; only its
         // children are printed, inside the new wrapper.
         if (rootWfReport.hasChildNodes()){
           NodeList nl = rootWfReport.getChildNodes();

           for(int i=0; i < nl.getLength(); i++){
             Node childNode = nl.item(i);
             childsNodesString = childsNodesString + NodePrinter.print(childNode);
           }
         }

         return headerBegin + childsNodesString + headerEnd;


     } catch(Exception ex) {
         Log.err("XML transforming exception:"+ex);
         throw new EJBException(ex);
     }

  }


  /**
   * Prints an element tree without attributes. Text children, which in DOM include CDATA sections,
   * are kept only when not blank; other children are printed recursively, and each closing tag
   * ends with a newline.
   */
  private String printNode(Node node) {
      String nodeName = node.getNodeName();
      node.getNodeValue();

      String ret = "<"+nodeName+">";

      NodeList ll = node.getChildNodes();
      for(int i=0; i<ll.getLength(); i++) {
        Node childNode = ll.item(i);
        if (childNode instanceof org.w3c.dom.Text) {
          org.w3c.dom.Text txt = (org.w3c.dom.Text)childNode;
          String dd = txt.getData();
          if (dd != null && dd.trim().equals("")==false) {
            ret+= dd;
          }
        } else {
          ret += printNode(childNode);
        }
      }

      ret += "</"+nodeName+">\n";

      return ret;
  }

   /**
    * Nastavi locale pro hledani definice
    */
  public void setLocale(Locale loc){
    // Affects only definitions that are not yet in the collectionsDbDsks cache.
    locale = loc;
  }


  /**
   * Vrati definici desky, kesovanou podle jmena tridy
   */
  public DbObject getCollectionsDbDsk(String deskClassName){

        // Loads each definition once per bean instance; a lookup failure is thrown as EJBException
        // and nothing is cached for that name.
        if (collectionsDbDsks == null) collectionsDbDsks = new HashMap();

        if (!collectionsDbDsks.containsKey(deskClassName))	{

              try	{

                  Log.deb("DbDsk not in ApplAdminEJB:"+deskClassName);
                  DbObject dbDsk;
                  if (locale == null)	{
                      dbDsk = dbb.findOriginalObject(deskClassName);
                  } else {
                      dbDsk =dbb.findObject(deskClassName, locale, null);
                  }
                  collectionsDbDsks.put(deskClassName, dbDsk);

              }
              catch (Exception ex)
              {
                Log.err("Cannot create new collectionsDbDsks in ApplAdminEJB:"+ex);
                throw new EJBException(ex);
              }
        }
        return (DbObject) collectionsDbDsks.get(deskClassName);
  }

}
