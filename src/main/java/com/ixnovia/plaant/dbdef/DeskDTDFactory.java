/*
 * Builds a DTD for importing data into a desk by walking the desk's members through a DbBrowser
 * and writing every declaration into one string. createImportDataDeskDTD writes the export root
 * element and hands the desk to addInnerDeskFieldsToDTDReport, which recurses into referenced,
 * table and component desks. One list of visited desk class names is passed through every call.
 * newDTD feeds the finished text to the DTD parser. Failures while walking are logged and rethrown
 * as EJBException.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.util.Log;
import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDParser;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.ejb.EJBException;

public class DeskDTDFactory
{
  private final DbBrowser browser;
  
  public DeskDTDFactory(DbBrowser browser)
  {
    this.browser = browser;
  }
  
  /**
   * Builds without relationship-type filtering, so association fields stay in the content models.
   */
  public DTD newDTD(String desk) throws IOException
  {
    StringBuffer dtdBuf = createImportDataDeskDTD(desk, false);
    
    Reader reader = new StringReader(dtdBuf.toString());
    return new DTDParser(reader).parse();
  }
  
  public StringBuffer createImportDataDeskDTD(String importDeskName, boolean useRelationshipType)
  {
    StringBuffer report = new StringBuffer();

    // Warning text goes into the same buffer as the DTD, so for an unknown desk the result is
    // prose instead of declarations.
    String WARNING_MARK = "**WARNING! ";

    try {
      DbObject dsk = browser.findOriginalObject(importDeskName);
      if (dsk == null)
      {
        report.append(WARNING_MARK + "Desk named " + importDeskName + " doesn\ufffdt exist!");
        // Appends the class name of every original object, with no separator between them.
        Iterator it = browser.getOriginalObjects().iterator();  // All objects!
        report.append("In this application we have:");
        while (it.hasNext())
        {
          DbObject dsk1 = (DbObject) it.next();
          String dskClassName = dsk1.getClassName();
          report.append(dskClassName);
        }
      }
      else if (dsk.getMembers() != null)
      {
        ArrayList usedDesk = new ArrayList();
        String prefix = "";
        // The root export element holds any number of fields elements, and its deskName attribute
        // is fixed to the desk's class name.
        report.append("<!ELEMENT export (fields*)>");
        report.append("<!ATTLIST export deskName CDATA #FIXED " + "\"" + dsk.getClassName() + "\" >");
        String masterPrefix = "fields";
        boolean useActionType = true; // Fixme: Which actionType should appear in dtd ?!
        report = addInnerDeskFieldsToDTDReport(report, usedDesk, dsk, prefix, masterPrefix, useRelationshipType, useActionType);
      }
      else 
      {
          report.append("This desk has no Declared Members");
      }
      return report;
    }
    catch (Exception ex)
    {
      Log.err(ex);
      throw new EJBException(ex);
    }
  }
  
  /**
   * Appends an ELEMENT declaration listing this desk's children, declares each simple child, then
   * recurses into referenced desks. Example: desk Order with fields id and customer (a refkey to
   * Customer), prefix "" and masterPrefix "fields", yields <!ELEMENT fields
   * (field_id,field_customer)>. It then declares field_id as #PCDATA and recurses with prefix
   * "customer." and masterPrefix "refObject_customer", so Customer's name field becomes
   * field_customer.name.
   */
  private StringBuffer addInnerDeskFieldsToDTDReport(StringBuffer report, ArrayList usedDesk, DbObject dsk, String prefix, 
    String masterPrefix, boolean useRelationshipType, boolean useActionType) throws RemoteException
  {
    String prefixActual = prefix;
    String tag = "";
    boolean useSimpleTypeOnly = false;

    // A desk already in usedDesk gets only its simple fields and no recursion, which stops
    // reference cycles. The list is shared across branches, so a desk reached by two different
    // paths is also cut short the second time.
    if (usedDesk.contains(dsk.getClassName()))
    {
      useSimpleTypeOnly = true;
    }
    else
    {
      usedDesk.add(dsk.getClassName());
    }
    int howManyFields = 0;
    String reportLine = "<!ELEMENT " + masterPrefix + " (";

    Iterator members = dsk.getMembers().iterator();
    while (members.hasNext())
    {
      DbField dbf = (DbField) members.next();
       // Simple fields are all types except refkey, table, binary and component; binary fields
       // appear nowhere in the DTD.
       if (!dbf.getType().equals(DbFieldType.REFKEY_TYPE) &&
           !dbf.getType().equals(DbFieldType.TABLE_TYPE) && 
           !dbf.getType().equals(DbFieldType.BINARY_TYPE) &&
            !dbf.getType().equals(DbFieldType.COMPONENT_TYPE))
        {
          if (howManyFields != 0)
          {
            reportLine = reportLine + ",";
          }
          tag = prefixActual + dbf.getName();
          reportLine = reportLine + "field_" + tag;
          howManyFields++;
        } 
    }
    if (!useSimpleTypeOnly)
    {
      members = dsk.getMembers().iterator();
      while (members.hasNext())
      {
        DbField dbf = (DbField) members.next();

        if (dbf.getType().equals(DbFieldType.REFKEY_TYPE) ||
            dbf.getType().equals(DbFieldType.TABLE_TYPE) ||
            dbf.getType().equals(DbFieldType.COMPONENT_TYPE))
        {
          // Leaves out a table or component field with an association relationship when
          // useRelationshipType is on, while refkey fields are always kept. The recursion below
          // applies the same test, so every child listed here also gets declared.
          if (! (!dbf.getType().equals(DbFieldType.REFKEY_TYPE) &&
                  dbf.getRelationshipType() == DbField.ASSOCIATION_RELATIONSHIP && useRelationshipType))
          {
            if (howManyFields != 0)
            {
              reportLine = reportLine + ",";
            }
            tag = prefixActual + dbf.getName();
            reportLine = reportLine + "field_" + tag;
            howManyFields++;
          }
        }
      }
    }
    reportLine = reportLine + ")>";
    report.append(reportLine);
    // Simple params
    members = dsk.getMembers().iterator();
    while (members.hasNext())
    {
      DbField dbf = (DbField) members.next();
      if (!dbf.getType().equals(DbFieldType.REFKEY_TYPE) && 
          !dbf.getType().equals(DbFieldType.TABLE_TYPE) &&
          !dbf.getType().equals(DbFieldType.BINARY_TYPE) &&
          !dbf.getType().equals(DbFieldType.COMPONENT_TYPE))
      {
        tag = prefixActual + dbf.getName();
        report.append("<!ELEMENT field_" + tag + " (#PCDATA)>");
        // Each simple field carries a key attribute that defaults to "true".
        report.append("<!ATTLIST field_" + tag + " key (true|false) \"true\" >");
      }
    }
    // Inner Table and Desk param
    if (!useSimpleTypeOnly)
    {
      Iterator memberNext = dsk.getMembers().iterator();

      while (memberNext.hasNext())
      {
        DbField dbf = (DbField) memberNext.next();
        tag = prefixActual + dbf.getName();
        // Nested tags are the parent tag plus a dot, so each tag carries the path of field names
        // from the root desk.
        String prefixNext = tag + ".";

        String nextDeskName = dbf.getRefClass();
        
        if (dbf.getType().equals(DbFieldType.REFKEY_TYPE) ||
            dbf.getRelationshipType() != DbField.ASSOCIATION_RELATIONSHIP ||
            !useRelationshipType)
        {
          if (dbf.getType().equals(DbFieldType.REFKEY_TYPE))
          {
            DbObject dskNext = browser.findOriginalObject(nextDeskName);
            if (dskNext == null)
            {
              // A missing target desk yields error text in place of declarations, although the
              // field is still named in the parent content model.
              report.append("**ERROR!" + "Desk named " + nextDeskName + " doesn\ufffdt exist!");
            }
            else
            {
              // A refkey wraps exactly one refObject element, which the recursive call then
              // declares with the target desk's fields.
              report.append("<!ELEMENT field_" + tag + " (refObject_" + tag + ")>");
              report.append("<!ATTLIST field_" + tag + " creatable (true|false) \"true\" >");
              report.append("<!ATTLIST field_" + tag + " updatable (true|false) \"true\" >");
              String masterPrefixNext = "refObject_" + tag;
              
              report =
                addInnerDeskFieldsToDTDReport(
                  report,
                  usedDesk,
                  dskNext,
                  prefixNext,
                  masterPrefixNext,
                  useRelationshipType,
                  useActionType);
            }
          }
          if (dbf.getType().equals(DbFieldType.TABLE_TYPE) ||
              dbf.getType().equals(DbFieldType.COMPONENT_TYPE))
          {
            DbObject dskNext = browser.findOriginalObject(nextDeskName);

            if (dskNext == null)
            {
              report.append("**ERROR!" + "Desk named " + nextDeskName + " doesn\ufffdt exist!");
            }
            else
            {
              // Table and component fields hold one or more innObject elements and carry only an
              // updatable attribute.
              report.append("<!ELEMENT field_" + tag + " (innObject_" + tag + "+)>");
              report.append("<!ATTLIST field_" + tag + " updatable (true|false) \"true\" >");

              String masterPrefixNext = "innObject_" + tag;
              report =
                addInnerDeskFieldsToDTDReport(
                  report,
                  usedDesk,
                  dskNext,
                  prefixNext,
                  masterPrefixNext,
                  useRelationshipType,
                  useActionType);
            }
          }
        }
      }
    }

    return report;
  }
}
