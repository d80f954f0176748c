/*
 * Exports records of a desk to dom4j XML and builds a matching DTD. The desk is named by
 * rootDeskName and the columns come from the metadata. generateDTD walks the desk definitions
 * (DbObject) to build one template element per qualified name, then writes those templates out as
 * DTD text. exportOneRecord calls generateDTD first, because the nsCache prefixes and the columns
 * it fills are what traverse relies on. traverse then walks a record, following reference, table
 * and component fields into nested records, and writes them as nested elements. Namespace URIs are
 * desk class names, so the prefixes in the DTD and in every exported document agree.
 */
package com.ixnovia.plaant.export;

import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.FieldConnectorImpl;
import com.ixnovia.plaant.desk.GroupRecordConnectorImpl;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.ui.table.PlaantTableFieldRenderer;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class FullPlaantExporter implements PlaantExporter {

  /**
   * Suffixes written after a child name in a DTD content model; ONE writes nothing, so the child
   * is required exactly once.
   */
  public static class Cardinality {

    private String name;

    private Cardinality(String name) {

      this.name = name;

    }

    public String toString() {

      return name;

    }

    public static final Cardinality ONE         = new Cardinality("");

    public static final Cardinality ONE_OR_MORE   = new Cardinality("+");

    public static final Cardinality ZERO_OR_MORE   = new Cardinality("*");

    public static final Cardinality ZERO_OR_ONE  = new Cardinality("?");

  }

  /**
   * Default-declaration keywords appended after an attribute type, for example "ID #IMPLIED", in
   * the attribute values of the DTD template elements.
   */
  public static class AttributeType {

    private String type;

    private AttributeType(String type) {

      this.type = type;

    }

    public String toString() {

      return type;

    }

    public static final AttributeType REQUIRED    = new AttributeType("#REQUIRED");

    public static final AttributeType IMPLIED    = new AttributeType("#IMPLIED");

    public static final AttributeType FIXED     = new AttributeType("#FIXED");

    public static final AttributeType ATT_VALUE      = new AttributeType("");

  }

  /**
   * Set by generateDTD and read by traverse for group functions and nested metadata, so traverse
   * is only valid after generateDTD has run.
   */
  private Columns columns;

  private final String serverBaseURL;

  /**
   * When false, simple fields are exported as the raw value's toString instead of through
   * PlaantTableFieldRenderer.
   */
  private final boolean formatValues;

  private final PlaantExportConnector plaantConnector;

  private final ExportEnvironment env;

  private final String rootDeskName;

  private final MetadataImpl mtd;

  /**
   * Cached DTD text; once built it is returned unchanged, even if the metadata changes later.
   */
  private String dtd;

  private final Locale loc;

  /**
   * Maps a desk class name to its Namespace; the prefix "nsN" is handed out in insertion order and
   * shared by every DTD and export built by this instance.
   */
  private final Map nsCache = new LinkedHashMap();

  /**
   * May be null, in which case binary primary keys are written without encoding.
   */
  private final URLEncoder urlEncoder;

  /**
   * When true, a table or component field exports only the collection's main record instead of
   * every record in it.
   */
  private boolean tableView;

  /**
   * When true, a record met again anywhere in the same export becomes a refid; when false, only a
   * record already open on the current path does.
   */
  private boolean normalize;

  /**
   * May be null; getDesk then fetches one lazily.
   */
  private Desk desk;

  private Set groups;

  /**
   * Defaults: no table view, normalized references, formatted values, no desk and no URL encoder.
   */
  public FullPlaantExporter(PlaantExportConnector plaantConnector, String rootDeskName, MetadataImpl mtd, Locale loc) {
    this(plaantConnector, rootDeskName, mtd, loc, false, true, true);
  }

  public FullPlaantExporter(PlaantExportConnector plaantConnector, String rootDeskName, MetadataImpl mtd, Locale loc, boolean tableView, boolean normalize, boolean formatValues) {
    this(plaantConnector, rootDeskName, mtd, loc, tableView, normalize, formatValues, null, null);
  }

  public FullPlaantExporter(PlaantExportConnector plaantConnector, String rootDeskName, MetadataImpl mtd, Locale loc, boolean tableView, boolean normalize, boolean formatValues, Desk desk, URLEncoder urlEncoder) {
    this.desk = desk;
    this.plaantConnector = plaantConnector;
    this.env = new ExportEnvironment(plaantConnector);
    this.rootDeskName = rootDeskName;
    this.formatValues = formatValues;
    this.mtd = mtd;
    this.loc = loc;
    this.tableView = tableView;
    this.normalize = normalize;
    this.urlEncoder = urlEncoder;
    // Read once, when the object is constructed; every export writes it into the root's server
    // attribute.
    this.serverBaseURL = DbBrowserData.getServerBaseURL();
  }

  public String generateDTD() throws PlaantExporterException {

    // The cache also means nsCache and columns are filled only on the first call.
    if (dtd != null) {
      return dtd;
    }

    DbObject dbObject = plaantConnector.getDbObject(rootDeskName);
    groups = new HashSet();
    columns = mtd.getColumns();

   Set fieldIDs = new LinkedHashSet();
    // Column names are collected in order, and may be dotted paths such as "customer.name", which
    // parseFields splits later.
    for (int i = 0; columns != null && i < columns.getColumnCount(); i++) {
      Column col = columns.getColumn(i);
      fieldIDs.add(col.getColumnName());
      if (col.isGrouped()) {
        groups.addAll(col.getGroupInfo().keySet());
      }
    }

    // The element only collects namespace declarations; its name is never written (dom4j 2
    // refuses an empty one). Attaching it to a document gives getNamespace a non-null
    // getDocument() on the hook.
    Element nsRoot = DocumentFactory.getInstance().createElement("ns");
    DocumentFactory.getInstance().createDocument(nsRoot);

    Map elements = new LinkedHashMap();

    // Fills elements with one template per qualified name; the children of a template are
    // annotated copies that carry a Cardinality.
    traverseDTD(dbObject, fieldIDs, nsRoot, nsCache, elements);

    StringBuffer dtdBuf = new StringBuffer();
    dtdBuf.append("<!-- Generated with " + "PlaantExporter v1.0" + " -->\n");

    StringBuffer nsEnts = new StringBuffer();
    // Each namespace becomes a parameter entity holding an xmlns attribute declaration, so the
    // export ATTLIST can pull in all of them with %prefix; references.
    dtdBuf.append("<!ENTITY % " + PLAANT_EXPORTER_2003_NS.getPrefix() + " 'xmlns:" + PLAANT_EXPORTER_2003_NS.getPrefix() + " CDATA #FIXED \"" + PLAANT_EXPORTER_2003_NS.getURI() + "\"'>\n");
    nsEnts.append("%" + PLAANT_EXPORTER_2003_NS.getPrefix() + ";\n");
    Iterator nsIterator = nsCache.values().iterator();
    while (nsIterator.hasNext()) {
      Namespace namespace = (Namespace) nsIterator.next();
      dtdBuf.append("<!ENTITY % " + namespace.getPrefix() + " 'xmlns:" + namespace.getPrefix() + " CDATA #FIXED \"" + namespace.getURI() + "\"'>\n");
      nsEnts.append("%" + namespace.getPrefix() + ";\n");
    }
    // The root export element may hold any number of root desk elements.
    dtdBuf.append("<!ELEMENT " + PLAANT_EXPORTER_2003_NS.getPrefix() + ":export (ns0:" + dbObject.getDeskName() + "*)>\n");

    dtdBuf.append("<!ATTLIST " + PLAANT_EXPORTER_2003_NS.getPrefix() + ":export\n");
    dtdBuf.append(nsEnts);
    dtdBuf.append("server CDATA #REQUIRED\n");
    dtdBuf.append(">\n");

    Iterator iter = elements.values().iterator();
    while (iter.hasNext()) {
      Element element = (Element) iter.next();
      // Children are listed as a sequence with their cardinality suffix, so a desk with members
      // ns0:a and ns1:b gives "(ns0:a?,ns1:b?)".
      dtdBuf.append("<!ELEMENT " + element.getQName().getQualifiedName() + " (");
      List children = element.elements();
      if (children.isEmpty()) {
        dtdBuf.append("#PCDATA");
      } else {
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
          Element child = (Element) iterator.next();
          dtdBuf.append(child.getQName().getQualifiedName());
          if (child instanceof Annotated) {
            Cardinality card = (Cardinality)((Annotated)child).getAnnotation();
            dtdBuf.append(card.toString());
          }
          if (iterator.hasNext()) {
            dtdBuf.append(",");
          }
        }
      }
      dtdBuf.append(")>\n");

      // Template attributes store the DTD declaration as their value, so name plus value yields a
      // line such as "id ID #IMPLIED".
      Iterator attributeIterator = element.attributeIterator();
      if (attributeIterator.hasNext()) {
        dtdBuf.append("<!ATTLIST " + element.getQName().getQualifiedName() + "\n");
        while (attributeIterator.hasNext()) {
          Attribute attribute = (Attribute) attributeIterator.next();
          String name = attribute.getName();
          String value = attribute.getValue();
          dtdBuf.append(name + " " + value);
          dtdBuf.append("\n");
        }
        dtdBuf.append(">\n");
      }
    }

    dtd = dtdBuf.toString();
    return dtd;
  }

  /**
   * The first slot of initialInstanceCounter is both input and output, which lets several calls
   * continue one id sequence; passing {5} makes the first desk "id5" and leaves the next unused
   * number in the array.
   */
  public Document exportOneRecord(RecordConnector rc, int[] initialInstanceCounter) throws PlaantExporterException, RemoteException {
      // Run for its side effects: it fills nsCache and columns, which traverse needs.
      generateDTD();

      env.setLocale(loc);

      DbObject dbDsk = plaantConnector.getDbObject(rootDeskName);
      Columns cols = mtd.getColumns();

      Set  fieldIDs = new LinkedHashSet();
      for (int i = 0; cols != null && i < cols.getColumnCount(); i++) {
        Column col = cols.getColumn(i);
        fieldIDs.add(col.getColumnName());
      }

    Document doc = DocumentHelper.createDocument();
      doc.addElement(new QName("export", PLAANT_EXPORTER_2003_NS));
    doc.getRootElement().addAttribute("server", serverBaseURL);

    int instCounter = initialInstanceCounter != null && initialInstanceCounter.length > 0 ? initialInstanceCounter[0] : 0;
    try {
        // A fresh pkMap per call means refid links never point into another exported record.
        instCounter = traverse(rc, dbDsk, fieldIDs, doc.getRootElement(), new HashMap(), instCounter, nsCache, "");
      } catch (IOException e) {
        throw new PlaantExporterException(e);
      }

    if (initialInstanceCounter != null && initialInstanceCounter.length > 0) {
      initialInstanceCounter[0] = instCounter;
    }

    return doc;

  }

  /**
   * Splits each id at its first dot into a field name and the rest of the path, grouped by field
   * name in insertion order. For example, {"name","addr.city","addr.zip.code"} gives name→{} and
   * addr→{city, zip.code}. An empty subfield set later means all fields of the referenced desk.
   */
  Map parseFields(Set fieldIds) {

    Map fieldsMap = new LinkedHashMap();

    for (Iterator iterator = fieldIds.iterator(); iterator.hasNext();) {

      String id = (String) iterator.next();

      int dot = id.indexOf('.');
      String fieldName;
      String fieldIdentTail;
      if (dot < 0) {
        fieldName = id;
        fieldIdentTail = null;
      } else {
        fieldName = id.substring(0, dot);
        fieldIdentTail = id.substring(dot + 1);
      }

      if (!fieldsMap.containsKey(fieldName)) {
        fieldsMap.put(fieldName, new LinkedHashSet());
      }

      // A trailing dot, as in "addr.", only registers the field and adds no empty subfield.
      if (fieldIdentTail != null && !"".equals(fieldIdentTail)) {
        Set subfieldIDs = (Set) fieldsMap.get(fieldName);
        subfieldIDs.add(fieldIdentTail);
      }

    }

    return fieldsMap;

  }

  /**
   * Every member gets an empty subfield set, so nested desks are also exported with all their
   * fields.
   */
  private Map getAllFields(DbObject dbObject) {
    List members = dbObject.getMembers();
    Map fieldsMap = new LinkedHashMap();
    for (Iterator iterator = members.iterator(); iterator.hasNext();) {
      DbField dbField = (DbField) iterator.next();
      fieldsMap.put(dbField.getName(), new LinkedHashSet());
    }
    return fieldsMap;
  }

  /**
   * Walks from the desk up its desk root object chain to the object that declares the member, so
   * an inherited member is qualified with the declaring desk's namespace and not the subclass's.
   */
  private QName getMemberQName(DbObject dbObject, String memberName, Map nsCache, Branch hook) {
    do {
      List decl = dbObject.getDeclaredMembers();
      if (decl != null) {
        for (Iterator iterator = decl.iterator(); iterator.hasNext();) {
          DbField dbField = (DbField) iterator.next();
          if (dbField.getName().equals(memberName)) {
            Namespace ns = getNamespace(dbObject, nsCache, hook);
            return new QName(memberName, ns);
          }
        }
      }
      dbObject = dbObject.getDeskRootObject();
    } while (dbObject != null);
    // Only reached when no object in the chain declares memberName.
    assert false: "shouldn't be here:" + memberName;
    return null;
  }

  /**
   * The local name is the text after the last dot of the class name and the namespace URI is the
   * full class name, so "a.b.Order" gives Order in namespace "a.b.Order".
   */
  private QName getDeskQName(DbObject dbObject, Map nsCache, Branch hook) {
    Namespace ns = getNamespace(dbObject, nsCache, hook);
    String deskLocalName;
    int pos = dbObject.getClassName().lastIndexOf('.');
    if (pos >= 0) {
      deskLocalName = dbObject.getClassName().substring(pos + 1);
    } else {
      deskLocalName = dbObject.getClassName(); // just to be safe for some
                        // weird corner cases
    }
    return new QName(deskLocalName, ns);
  }

  /**
   * Reuses the cached namespace for the class or creates the next prefix, then declares it on the
   * root of the hook's document if that URI is not declared there yet.
   */
  private Namespace getNamespace(DbObject dbObject, Map nsCache, Branch hook) {
    Namespace ns;
    if (nsCache.containsKey(dbObject.getClassName())) {
      ns = (Namespace) nsCache.get(dbObject.getClassName());
    } else {
      String prefix;
      // The cache size before insertion numbers the prefixes: the first class is ns0, the second
      // ns1, and so on.
      prefix =  "ns" + nsCache.size();
      // keep dots in the URI
      ns = Namespace.get(prefix, dbObject.getClassName());
      nsCache.put(dbObject.getClassName(), ns);
    }
    // In generateDTD this root is nsRoot itself; during export it is the export element, so all
    // declarations collect at the document root.
    Element root = hook.getDocument().getRootElement();
    if (root != null && root.getNamespaceForURI(ns.getURI()) == null) {
      root.add(ns);
    }
    return ns;
  }

  /**
   * Builds or extends the template for one desk, adds its member templates, then recurses into the
   * referenced desks. The desk template is stored in elements before the recursion, which stops a
   * reference cycle at the early return below.
   */
  private void traverseDTD(DbObject dbObject, Set fieldIDs, Element nsRoot, Map nsCache, Map elements) throws PlaantExporterException {

    Map fields;
    // An empty field set means all members, either at the root with no columns or for a reference
    // path given without subfields.
    if (fieldIDs.isEmpty()) {

      fields = getAllFields(dbObject);

    } else {

      fields = parseFields(fieldIDs);

    }

    Element deskElement;
    QName deskElementName = getDeskQName(dbObject, nsCache, nsRoot);
    // The first visit declares id, since traverse writes one on each new record.
    if (!elements.containsKey(deskElementName)) {
      deskElement = DocumentFactory.getInstance().createElement(deskElementName);
      deskElement.addAttribute("id", "ID " + AttributeType.IMPLIED.toString());
      deskElement.addAttribute("localized", "CDATA " + AttributeType.FIXED.toString() + " '" + WellFormUtils.wellFormAttribute(dbObject.getHumanReadableName()) + "'");
      elements.put(deskElementName, deskElement);
      // group attributes only exist on the root desk element
      if (rootDeskName.equals(dbObject.getClassName())) {
        deskElement.addAttribute("group", "CDATA " + AttributeType.IMPLIED.toString());
        deskElement.addAttribute("groupValue", "CDATA " + AttributeType.IMPLIED.toString());
      }
    } else {
      deskElement = (Element) elements.get(deskElementName);
      // A desk reached again can be written as a back-reference by traverse, so refid is declared
      // for it.
      deskElement.addAttribute("refid", "IDREF " + AttributeType.IMPLIED.toString());
      deskElement.addAttribute("localized", "CDATA " + AttributeType.FIXED.toString() + " '" + WellFormUtils.wellFormAttribute(dbObject.getHumanReadableName()) + "'");
      if (fieldIDs.isEmpty() && fields.size() == deskElement.elements().size()) {
        //in this case all the fields are exported and there aren't specified mapping with reference fields,
        //that will export them too.
        //If specified mapping exist field traverseDTD must be executed in any case.
        return;
      }
    }

    // Member children must exist before the recursion, because the early-return check counts them
    // when a cycle comes back to this desk.
    appendMemberElements(fields, dbObject, nsCache, nsRoot, elements, deskElement);

    generateReferenceDesksElements(fields, dbObject, nsCache, nsRoot, elements);
  }

  /**
   * For each field, makes sure a shared member template exists and that the desk template lists it
   * once as optional. It adds the localized and function attributes, and puts the referenced desk
   * inside reference-like members.
   */
  private void appendMemberElements(Map fields, DbObject dbObject, Map nsCache, Element nsRoot, Map elements, Element deskElement) throws PlaantExporterException {
    DbField dbf = null;
    for (Iterator iter = fields.entrySet().iterator(); iter.hasNext();) {
      Map.Entry fieldEntry = (Map.Entry) iter.next();
      String fieldName = (String) fieldEntry.getKey();
      dbf = dbObject.getMember(fieldName);

      QName memberElementName = getMemberQName(dbObject, fieldName, nsCache, nsRoot);
      // Member templates are keyed by qualified name, so the same member reached from several
      // paths shares one template and its attributes.
      if (!elements.containsKey(memberElementName)) {
          elements.put(memberElementName, DocumentFactory.getInstance().createElement(memberElementName));
      }

      Element memberElement = (Element) elements.get(memberElementName);

      Element memberElementInDeskElement = deskElement.element(memberElementName);
      if (memberElementInDeskElement == null) {
        // The desk's content model holds an annotated copy, so generateDTD can read the
        // cardinality from the child while the template stays unannotated.
        Element memberReference = (Element) AnnotatedObjectFactory.annotate(memberElement.createCopy(), Cardinality.ZERO_OR_ONE);
        deskElement.add(memberReference);
      }

      memberElement.addAttribute("localized", "CDATA " + AttributeType.FIXED.toString() + " '" + WellFormUtils.wellFormAttribute(dbf.getHumanName()) + "'");
      // Only plain value members of the root desk can carry a group function.
      if (!(dbf.getType().equals(DbFieldType.REFKEY_TYPE) || dbf.getType().equals(DbFieldType.TABLE_TYPE) || dbf.getType().equals(DbFieldType.BINARY_TYPE) || dbf.getType().equals(DbFieldType.COMPONENT_TYPE))) {
        //export the relation between record connectors and columns,
        //in order to export functions only for columns
        if (rootDeskName.equals(dbObject.getClassName())) {
          memberElement.addAttribute("function", "CDATA " + AttributeType.IMPLIED.toString());
        }
      }

      if (dbf.getType().equals(DbFieldType.BINARY_TYPE)) {
        // This case has a simple text value associated as the primary key
        // In order to download an image the connector is needed
      }

      // Reference, table and component members contain the referenced desk's element, which
      // traverse emits.
      if (dbf.getType().equals(DbFieldType.REFKEY_TYPE) || dbf.getType().equals(DbFieldType.TABLE_TYPE) || dbf.getType().equals(DbFieldType.COMPONENT_TYPE)) {
        String refDesk = dbf.getRefClass();
        QName refDeskQName = getDeskQName(plaantConnector.getDbObject(refDesk), nsCache, nsRoot);
        Element deskElementInMemberElement = memberElement.element(refDeskQName);
        if (deskElementInMemberElement == null) {
          deskElementInMemberElement = DocumentHelper.createElement(refDeskQName);
          // Cardinality follows the field type: a reference is optional (?), a table repeats (*),
          // and a component appears exactly once.
          if (dbf.getType().equals(DbFieldType.REFKEY_TYPE)) {
            deskElementInMemberElement = (Element) AnnotatedObjectFactory.annotate(deskElementInMemberElement.createCopy(), Cardinality.ZERO_OR_ONE);
          } else if (dbf.getType().equals(DbFieldType.TABLE_TYPE)) {
            deskElementInMemberElement = (Element) AnnotatedObjectFactory.annotate(deskElementInMemberElement.createCopy(), Cardinality.ZERO_OR_MORE);
          } else {
            deskElementInMemberElement = (Element) AnnotatedObjectFactory.annotate(deskElementInMemberElement.createCopy(), Cardinality.ONE);
          }
          memberElement.add(deskElementInMemberElement);
        }
      }
    }
  }

  /**
   * Builds the dotted column path of a nested field; an empty context gives the field alone, and
   * "order" with "lines" gives "order.lines".
   */
  private static String concatFieldNames(String f1, String f2) {
    if(f1 == null || "".equals(f1)) {
      return f2;
    } else {
      return f1 + '.' + f2;
    }
  }

  /**
   * Recurses only for reference, table and component fields, passing each one's subfield set as
   * the field set of the referenced desk.
   */
  private void generateReferenceDesksElements(Map fields, DbObject dbObject, Map nsCache, Element nsRoot, Map elements) throws PlaantExporterException {
    DbField dbf = null;
    for (Iterator iter = fields.entrySet().iterator(); iter.hasNext();) {
      Map.Entry fieldEntry = (Map.Entry) iter.next();
      String fieldName = (String) fieldEntry.getKey();
      dbf = dbObject.getMember(fieldName);

      if (!(dbf.getType().equals(DbFieldType.REFKEY_TYPE) || dbf.getType().equals(DbFieldType.TABLE_TYPE) || dbf.getType().equals(DbFieldType.COMPONENT_TYPE))) {
        continue;
      }

      String refDesk = dbf.getRefClass();
      traverseDTD(plaantConnector.getDbObject(refDesk), (Set) fieldEntry.getValue(), nsRoot, nsCache, elements);
    }
  }

  /**
   * Writes one record as a desk element under hook and returns the next free instance number.
   * pkMap maps a class name to primary key and then to the id already given out. It turns repeats
   * into refid links and stops cycles when all fields are exported. contextField is the dotted
   * path to this record, used to find column metadata.
   */
  private int traverse(RecordConnector rc, DbObject dbObject, Set fieldIDs, Element hook, Map pkMap, int instanceCounter, Map nsCache, String contextField) throws PlaantExporterException,
      IOException {

    PlaantUniqueKey rowPK = rc.getPrimaryKey();

    // hook is rebound to the new desk element, so every field element below is added inside it.
    hook = hook.addElement(getDeskQName(dbObject, nsCache, hook));

    boolean duplicate = false;
    String id;
    Map pkBranch;
    // The id is computed before the duplicate check, but the counter only advances once the record
    // is really written.
    id = "id" + new Integer(instanceCounter);
    if (pkMap.containsKey(dbObject.getClassName())) {
      pkBranch = (Map) pkMap.get(dbObject.getClassName());
      if (pkBranch.containsKey(rowPK)) {
        // With all fields exported, a repeat becomes an empty element with refid, for example
        // refid="id3", and uses no new id.
        if (fieldIDs.isEmpty()) {
          hook.addAttribute("refid", pkBranch.get(rowPK).toString());
          return instanceCounter;
        } else {
          // With explicit field sets, a repeat may be asked for different subfields, so it is
          // exported again in full under a new id and its earlier entry is kept.
          duplicate = true;
        }
      } else if (rowPK != null) {
        // Records without a primary key are never registered, so they are always exported in full.
        pkBranch.put(rowPK, id);
      }
    } else {
      pkBranch = new HashMap();
      if (rowPK != null) {
        pkBranch.put(rowPK, id);
      }
      pkMap.put(dbObject.getClassName(), pkBranch);

    }
    hook.addAttribute("id", id);
    hook.addAttribute("localized", WellFormUtils.wellFormAttribute(dbObject.getHumanReadableName()));

    instanceCounter++;

     if (rc.isGrouped()) {
      hook.addAttribute("group",rc.getGroupInfo().getGroupName() );
      hook.addAttribute("groupValue", rc.getGroupInfo().getGroupValue());
    }

    DbField dbf = null;

    Map fields;

    if (fieldIDs.isEmpty()) {

      fields = getAllFields(dbObject);

    } else {

      fields = parseFields(fieldIDs);

    }

    for (Iterator iter = fields.entrySet().iterator(); iter.hasNext();) {

      try {

        Map.Entry fieldEntry = (Map.Entry) iter.next();
        String fieldName = (String) fieldEntry.getKey();

        dbf = dbObject.getMember(fieldName);

        Element fieldElement = hook.addElement(getMemberQName(dbObject, fieldName, nsCache, hook));
        fieldElement.addAttribute("localized", WellFormUtils.wellFormAttribute(dbf.getHumanName()));

        if (!(dbf.getType().equals(DbFieldType.REFKEY_TYPE) || dbf.getType().equals(DbFieldType.TABLE_TYPE) || dbf.getType().equals(DbFieldType.BINARY_TYPE) || dbf.getType().equals(DbFieldType.COMPONENT_TYPE))) {

          String value;

          //export the function only for columns
          if (rootDeskName.equals(dbObject.getClassName()) && rc.isGrouped()) {
            // For a field other than the grouping field, or for the named report group, the row's
            // own value is formatted; otherwise the raw group value is wrapped in a connector and
            // formatted.
            if (rc.getGroupInfo().getGroupName().equals("__reportGroup__") || !(rc.getGroupInfo().getGroupDbField().getName().equals(dbf.getName()))) {
              value = PlaantTableFieldRenderer.getFormattedColumnValue(dbf, rc.getFieldConnector(dbf.getName()), this.env, rc);
            } else {
              Object gv = rc.getGroupInfo().getGroupValueRaw();
              value = PlaantTableFieldRenderer.getFormattedColumnValue(dbf, new FieldConnectorImpl(dbf.getName(), gv), this.env, rc);
            }

            //Retrive function for a group of this field
            Column column = columns.getColumn(fieldName);
            final String groupName = rc.getGroupInfo().getGroupName();
            if (column.isGrouped(groupName)) {
              String func = column.getGroupFunction(groupName);
              fieldElement.addAttribute("function", func);
            }
          } else {
            // Non-root desks and ungrouped rows take the value straight from the field connector.
            FieldConnector fc = rc.getFieldConnector(dbf.getName());
            Object rawValue = fc.getValue();
            if (formatValues) {
              value = PlaantTableFieldRenderer.getFormattedColumnValue(dbf, fc, this.env, rc);
            } else {
              value = rawValue != null ? rawValue.toString() : null;
            }
          }
          // A null value leaves the field element empty instead of writing text.
          if (value != null) {
            fieldElement.addText(value);
          }
        }

        if (dbf.getType().equals(DbFieldType.BINARY_TYPE)) {
          // A binary field exports the primary key of its data, not the bytes; a null value leaves
          // the element empty.
          BinaryData fieldValue = (BinaryData) rc.getFieldConnector(dbf.getName()).getValue();
          if (fieldValue != null) {
            Number pk = fieldValue.getPrimaryKey();
            String pkS = urlEncoder != null ? urlEncoder.encodeBinaryURL(pk.toString()) : pk.toString();
            fieldElement.addText(pkS);
          }
        }

        if (dbf.getType().equals(DbFieldType.REFKEY_TYPE)) {
          // A group row provides nested group connectors directly; an ordinary row holds the
          // referenced primary key and the record is loaded through the desk.
          if (rc instanceof GroupRecordConnectorImpl) {
            RecordConnector refRC = (((GroupRecordConnectorImpl) rc).getNestedGroupRecordConnector(dbf.getName()));
            if (refRC != null) {
              String nestedDeskName = dbf.getRefClass();
              DbObject dbObjectNested = plaantConnector.getDbObject(nestedDeskName);
              instanceCounter = traverse(refRC, dbObjectNested, (Set) fieldEntry.getValue(), fieldElement, pkMap, instanceCounter, nsCache, concatFieldNames(contextField, fieldName));
            }
          } else {
            PlaantUniqueKey rowPKNext = (PlaantUniqueKey) rc.getFieldConnector(dbf.getName()).getValue();
            if (rowPKNext != null) {
              String nestedDeskName = dbf.getRefClass();
              DbObject dbObjectNested = plaantConnector.getDbObject(nestedDeskName);
              try {
                RecordConnector refRC = getDesk().getRecordConnector(rowPKNext);
                instanceCounter = traverse(refRC, dbObjectNested, (Set) fieldEntry.getValue(), fieldElement, pkMap, instanceCounter, nsCache, concatFieldNames(contextField, fieldName));
              } catch (RecordNotFoundException notFound) {
                Log.warn(notFound);
              }
            }
          }
        }

        // Table and component fields hold a PrimaryKeyCollection; an empty collection, checked
        // without nested metadata, produces no nested elements.
        if (dbf.getType().equals(DbFieldType.TABLE_TYPE) || dbf.getType().equals(DbFieldType.COMPONENT_TYPE)) {
          if (rc instanceof GroupRecordConnectorImpl) {
            String nestedDeskName = dbf.getRefClass();
            DbObject dbObjectNested = plaantConnector.getDbObject(nestedDeskName);
            RecordConnector refRC = ((GroupRecordConnectorImpl) rc).getNestedGroupRecordConnector(dbf.getName());
            if (refRC != null) {
              instanceCounter = traverse(refRC, dbObjectNested, (Set) fieldEntry.getValue(), fieldElement, pkMap, instanceCounter, nsCache, concatFieldNames(contextField, fieldName));
            }
          } else {
            String nestedDeskName = dbf.getRefClass();
            DbObject dbObjectNested = plaantConnector.getDbObject(nestedDeskName);
            PrimaryKeyCollection pkCol = (PrimaryKeyCollection) rc.getFieldConnector(dbf.getName()).getValue();
            if (pkCol != null && !pkCol.getPrimaryKeys(this.getDesk(), rc.getPrimaryKey(), dbf.getName(), null).isEmpty()) {
              if (tableView) {
                PlaantUniqueKey mainRowPK = pkCol.getMainPrimaryKey();
                try {
                  RecordConnector refRC = getDesk().getRecordConnector(mainRowPK);
                  instanceCounter = traverse(refRC, dbObjectNested, (Set) fieldEntry.getValue(), fieldElement, pkMap, instanceCounter, nsCache, concatFieldNames(contextField, fieldName));
                } catch (RecordNotFoundException notFound) {
                  Log.warn(notFound);
                }
              } else {
                // The dotted path finds the column for this nested field, whose nested metadata
                // can affect which primary keys are returned.
                String dottedFieldName = concatFieldNames(contextField, fieldName);
                //In order to take the nested metadata for the current column
                Column col = columns.getColumn(dottedFieldName);
                Metadata nestedMetadata = null;
                if(col != null) {
                  nestedMetadata = col.getNestedMetadata();
                }
                // Each key becomes a sibling desk element under the same field element, and the
                // counter is threaded through every recursion.
                List pkList = pkCol.getPrimaryKeys(this.getDesk(), rc.getPrimaryKey(), dbf.getName(), nestedMetadata);
                for (Iterator iterator = pkList.iterator(); iterator.hasNext();) {
                  PlaantUniqueKey rowPKNext = (PlaantUniqueKey) iterator.next();
                  try {
                    RecordConnector refRC = getDesk().getRecordConnector(rowPKNext);
                    instanceCounter = traverse(refRC, dbObjectNested, (Set) fieldEntry.getValue(), fieldElement, pkMap, instanceCounter, nsCache, dottedFieldName);
                  } catch (RecordNotFoundException notFound) {
                    Log.warn(notFound);

                  }
                }
              }
            }
          }
        }
      } catch (RemoteException e) {

        // A remote failure aborts the whole export as an unchecked exception instead of skipping
        // the field.
        Log.err(e);
        throw new RuntimeException(e);
      }
    }

    // Without normalization the key is dropped once its subtree is finished, so only records open
    // on the current path become refids and later siblings are repeated in full.
    if (!duplicate && !normalize && rowPK != null) {
      pkBranch.remove(rowPK);
    }
    return instanceCounter;
  }

  /**
   * Uses the desk given to the constructor, or else fetches one through PlaantUtilities on first
   * use and keeps it.
   */
  private Desk getDesk() {
    if (desk == null) {
      desk = PlaantUtilities.getDesk((Properties) null);
    }
    return desk;
  }

}
