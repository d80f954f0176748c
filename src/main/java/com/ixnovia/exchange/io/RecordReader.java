/*
 * Parses an XML stream into exchange records. Leading sync-namespace domain elements feed metadata
 * into a ContainerMeta, and then each record element is read field by field. Nested records,
 * unique-key elements and ref-id references all become UniqueKey values. Field metadata that is
 * not yet known is created on the spot from the element's type, reference, composite or table
 * attribute through MetaBuilder. A reference to a record whose own read has not finished gets a
 * VirtualUniqueKey placeholder, which is noted in a per-thread TransientReferenceList and replaced
 * by the real key once the top-level readClosure pass ends.
 */
package com.ixnovia.exchange.io;

import com.ixnovia.exchange.DatatypeConverterManager;
import com.ixnovia.exchange.meta.ContainerMeta;
import com.ixnovia.exchange.meta.FieldMeta;
import com.ixnovia.exchange.meta.MetaToExchangeHelper;
import com.ixnovia.exchange.meta.RecordMeta;
import com.ixnovia.exchange.schema.MetaXmlLS;
import com.ixnovia.exchange.sync.ExchangeAbstractField;
import com.ixnovia.exchange.sync.ExchangeCompositeField;
import com.ixnovia.exchange.sync.ExchangeDomain;
import com.ixnovia.exchange.sync.ExchangeRecord;
import com.ixnovia.exchange.sync.ExchangeReferenceField;
import com.ixnovia.exchange.sync.ExchangeSimpleField;
import com.ixnovia.exchange.sync.ExchangeTableField;
import com.ixnovia.exchange.sync.ExchangeUniqueKey;
import com.ixnovia.exchange.uitls.XmlStreamLS;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.UniqueKey;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class RecordReader implements IOConstants {

  private static final boolean SKIP_TRANSIENT_IN_RECORD = true;
  
  private final XMLStreamReader reader;
  private final MetaBuilder metaBuilder;
  /**
   * Maps each record's id attribute to that record's finished key. It is created lazily and never
   * cleared, so a ref-id can point to a record read by an earlier readClosure call on the same
   * reader.
   */
  private Map<String, UniqueKey> id2key;
  
  public RecordReader(String filename) throws XMLStreamException, FileNotFoundException {
    this(XmlStreamLS.createXMLFileReader(filename));
  }

  public RecordReader(InputStream is) throws XMLStreamException {
    this(XmlStreamLS.createXMLInputStreamReader(is));
  }

  public RecordReader(XMLStreamReader reader) {
    // Without a given container, a fresh ContainerMeta is used, so field metadata has to come from
    // domain elements and element attributes in the stream.
    this(new ContainerMeta("record-reader"), reader);
  }

  public RecordReader(ContainerMeta meta, XMLStreamReader reader) {
    this.reader = reader;
    this.metaBuilder = new MetaBuilder(meta);
  }

  public void close() throws XMLStreamException {
    reader.close();
  }

  // pro propojovani cyklickych grafu
  // rovnou zaevidovane UniqueKey
  
  private Map<String, UniqueKey> getId2KeyMap() {
    if (id2key == null) {
      id2key = new HashMap<String, UniqueKey>();
    }
    return id2key;
  }
  
  private UniqueKey getUniqueKey(String id) {
    Map<String, UniqueKey> id2KeyMap = getId2KeyMap();
    return id2KeyMap.get(id);
  }
  
  /**
   * Returns the previous key for this id, if any; a repeated id replaces the mapping, so later
   * ref-ids resolve to the newest record with that id.
   */
  private UniqueKey registerUniqueKey(String id, UniqueKey key) {
    Map<String, UniqueKey> id2KeyMap = getId2KeyMap();
    return id2KeyMap.put(id, key);
  }

  // Metadata jsou <domain> elementy v sync namespace,
  // obsahujici <field> elementy s popisem jednotlivych poli.

  private boolean isMetaElement() {
    if (reader.isStartElement()) {
      String namespaceURI = reader.getNamespaceURI();
      String localName = reader.getLocalName();
      // The match is on the namespace URI and local name, so any prefix bound to the sync
      // namespace is accepted.
      return "http://www.ixnovia.com/sync".equals(namespaceURI) && "domain".equals(localName);
    } else {
      return false;
    }
  }

  private void parseMetaElement() throws XMLStreamException {
    ContainerMeta containerMeta = metaBuilder.getContainerMeta();
    MetaXmlLS.INSTANCE.readDomainMeta(reader, containerMeta);
  }

  // <domain> tagy se predavaji MetaXmlLS,
  // ktera je uklada do ContainerMeta z metaBuilderu.
  
  // Postupne cte <domain> tagy, dokud nedojde k
  // jinemu start tagu.
  private void consumeMetaElements() throws XMLStreamException {
    // After each domain element, toStartTag moves to the next start tag, so the loop stops at the
    // first start tag that is not a sync domain, which is the record element.
    while (isMetaElement()) {
      parseMetaElement();
      XmlStreamLS.toStartTag(reader);
    }
  }

  // Metadata musi existovat jiz v tuto chvili.
  
  private void readSimpleField(ExchangeSimpleField simpleField) throws XMLStreamException {
    // cte element-text
    String value = reader.getElementText();
    // getElementText needs the reader on a start tag with text-only content, and it leaves the
    // reader on that element's end tag; the text is converted according to the field's datatype by
    // the container's converter manager.
    Datatypes.Datatype datatype = simpleField.getDataType();
    MetaToExchangeHelper helper = metaBuilder.getHelper();
    ContainerMeta containerMeta = helper.getContainerMeta();
    DatatypeConverterManager converterManager = containerMeta.getConverterManager();
    Object object = converterManager.fromString(datatype, value);
    simpleField.setValue(object);
    // reader stoji na END-TAG elementu
  }

  /**
   * Each child start element is one referenced key. readReferencedUniqueKey consumes that child up
   * to its own end tag, so the first end tag seen here belongs to the field element and ends the
   * loop.
   */
  private void readReferenceField(TransientReferenceList transientReferences, ExchangeReferenceField referenceField, RecordsClosure closure) throws XMLStreamException {
    while (true) {
      reader.next();
      if (reader.isStartElement()) {
        UniqueKey key = readReferencedUniqueKey(transientReferences, closure);
        if (key instanceof VirtualUniqueKey) {
          // odkaz na zaznam, jehoz cteni jeste neskoncilo; klic se doplni pozdeji
          VirtualUniqueKey virtualKey = (VirtualUniqueKey) key;
          transientReferences.add(referenceField, virtualKey);
        } else {
          referenceField.setKey(key);
        }
      } else if (reader.isEndElement()) {
        break;
      }
    }
  }

  /**
   * Same loop as readReferenceField, applied to a composite field; a placeholder key is queued for
   * patching instead of being set.
   */
  private void readCompositeField(TransientReferenceList transientReferences, ExchangeCompositeField compositeField, RecordsClosure closure) throws XMLStreamException {
    while (true) {
      reader.next();
      if (reader.isStartElement()) {
        UniqueKey key = readReferencedUniqueKey(transientReferences, closure);
        if (key instanceof VirtualUniqueKey) {
          // odkaz na zaznam, jehoz cteni jeste neskoncilo; klic se doplni pozdeji
          VirtualUniqueKey virtualKey = (VirtualUniqueKey) key;
          transientReferences.add(compositeField, virtualKey);
        } else {
          compositeField.setKey(key);
        }
      } else if (reader.isEndElement()) {
        break;
      }
    }
  }

  /**
   * index counts child elements so that a placeholder can be patched in place later. For example,
   * children direct, virtual and direct give table keys [k0, null, k2] plus a TransientReference
   * with index 1.
   */
  private void readTableField(TransientReferenceList transientReferences, ExchangeTableField tableField, RecordsClosure closure) throws XMLStreamException {
    int index = 0;
    while (true) {
      reader.next();
      if (reader.isStartElement()) {
        UniqueKey key = readReferencedUniqueKey(transientReferences, closure);
        if (key instanceof VirtualUniqueKey) {
          VirtualUniqueKey virtualKey = (VirtualUniqueKey) key;
          transientReferences.add(tableField, index, virtualKey);
          tableField.addKey(null); // zatim zaeviduju do tabulky null
        } else {
          tableField.addKey(key);
        }
        ++index;
      } else if (reader.isEndElement()) {
        break;
      }
    }
  }
  
  // vraci bud referencovany UniqueKey, nebo virtual unique key

  private UniqueKey readReferencedUniqueKey(TransientReferenceList transientReferences, RecordsClosure closure) throws XMLStreamException {
    String localName = reader.getLocalName();
    String refId = getMetaAttribute("ref-id");
    if (refId != null) {
      XmlStreamLS.skipToEnd(reader);
      UniqueKey uniqueKey = transientReferences.getVirtualKey(refId);
      if (uniqueKey != null) {
        // odkaz na prave zpracovavany zaznam
        return uniqueKey;
      } else {
        // odkazovany zaznam jiz byl precten
        uniqueKey = getUniqueKey(refId);
        if (uniqueKey == null) {
          // A ref-id that has no open placeholder and no registered key, for example one pointing
          // ahead in the stream, fails here.
          throw new RuntimeException("UniqueKey is not defined. REF-ID='" + refId + "'");
        }
        return uniqueKey;
      }
      
    } else if ("unique-key".equals(localName)) {
      // element obsahuje pouze unikatni klic
      Fields fieldsModel = readFields(transientReferences, true, closure);
      Domain domain = fieldsModel.getDomain();
      ContainerMeta containerMeta = metaBuilder.getContainerMeta();
      RecordMeta recordMeta = containerMeta.getRecordMeta(domain);
      String[] names = recordMeta.getUniqueKeyNames();
      ExchangeAbstractField[] fields = fieldsModel.getPKey(names);
      ExchangeUniqueKey uniqueKey = new ExchangeUniqueKey(domain, fields);
      uniqueKey.setTransient(fieldsModel.isTransient);
      return uniqueKey;
    } else {
      // element je vnorenym uplnym zaznamem
      ExchangeRecord record = readClosureInternal(transientReferences, closure);
      return record.getKey();
      
    }
  }
    
  // nacte fieldy aktualniho elementu, a pokud domena jeste nema unikatni klic, inicializuje ho
  
  private Fields readFields(TransientReferenceList transientReferences, boolean isUniqueKey, RecordsClosure closure) throws XMLStreamException {
    Fields fields = new Fields();
    fields.readFields(transientReferences, isUniqueKey, closure);
    initUniqueKey(fields);
    metaBuilder.getContainerMeta();
    return fields;
  }

  // ctu metadata (<domain> elementy) a nasledne jeden zaznam vcetne vnorenych zaznamu,
  // vracim zaznam, nebo null, pokud uz zadny neni.
  
  private ExchangeRecord readClosureInternal(TransientReferenceList transientReferences, RecordsClosure closure) throws XMLStreamException {
    XmlStreamLS.toStartTag(reader);
    consumeMetaElements();
    ExchangeRecord mainRecord = null;
    if (reader.hasNext()) {
      String id = getMetaAttribute("id");
      // The placeholder is registered before the children are read, so a child that uses ref-id
      // back to this record gets the placeholder instead of failing; this is how cycles are read.
      if (id != null) {
        transientReferences.createVirtualKey(id);
      }
      // The position is reserved before the children are read; nested records insert themselves
      // while readFields runs, and this record is inserted at the reserved position only once it
      // is complete.
      RecordsClosure.Position position = closure.allocate();
      Fields fieldsModel = readFields(transientReferences, false, closure);
      Domain domain = fieldsModel.getDomain();
      ContainerMeta containerMeta = metaBuilder.getContainerMeta();
      RecordMeta recordMeta = containerMeta.getRecordMeta(domain);
      String[] uniqueKeyNames = recordMeta.getUniqueKeyNames();
      // Key fields are looked up by the domain's key names, which may include transient fields
      // that are left out of the record's own field list.
      ExchangeAbstractField[] key = fieldsModel.getPKey(uniqueKeyNames);
      ExchangeUniqueKey exchangeUniqueKey = new ExchangeUniqueKey(domain, key);
      exchangeUniqueKey.setTransient(fieldsModel.isTransient());
      
      // Now that the real key exists, the id moves from the open-placeholder map to id2key, so
      // later references get the real key directly.
      if (id != null) {
        registerUniqueKey(id, exchangeUniqueKey);
        transientReferences.removeVirtualKey(id);
      }
      
      ExchangeAbstractField[] fields = fieldsModel.getFields();
      mainRecord = new ExchangeRecord(domain, fields, exchangeUniqueKey);
      closure.insert(position, mainRecord);
    }
    return mainRecord;
  }
  
  // v tuto chvili jiz byly vsechny zaznamy precteny
  
  private void resolveTransientReferences(TransientReferenceList list) {
    for (TransientReference tr : list) {
      String id = tr.getId();
      UniqueKey uniqueKey = getUniqueKey(id);
      tr.setKey(uniqueKey);
    }
  }
  
  // nacte jeden zaznam i s jeho zavislostmi do closure
  
  public ExchangeRecord readClosure(RecordsClosure closure) throws XMLStreamException {
    // The list is shared per thread and cleared on each call, so placeholders from an earlier call
    // do not carry over.
    TransientReferenceList transientReferences = TransientReferenceList.getInstance();
    transientReferences.clear();
    ExchangeRecord main = readClosureInternal(transientReferences, closure);
    resolveTransientReferences(transientReferences);
    return main;
  }
  
  public RecordsClosure readClosure() throws XMLStreamException {
    RecordsClosure closure = new RecordsClosure();
    readClosure(closure);
    return closure;
  }
  
  /**
   * Moves to the first start tag and steps past it. The next readClosureInternal then starts its
   * search for a start tag inside that element.
   */
  public void init() throws XMLStreamException {
    XmlStreamLS.toStartTag(reader);
    reader.next();
  }

  /**
   * Runs init and reads one closure, returning the first record that the closure holds.
   */
  public ExchangeRecord read() throws XMLStreamException {
    init();
    RecordsClosure closure = readClosure();
    return closure.getFirst();
  }

  /**
   * Prints the current element's prefix, name, namespace and attributes to standard output; the
   * reader must be on a start tag.
   */
  public void PRINT_ElementInfo() {
    String localName = reader.getLocalName();
    String prefix = reader.getPrefix();
    String nsuri = reader.getNamespaceURI();
    System.out.println("<" + prefix + ":" + localName + "{" + nsuri + "}");
    for (int i = 0; i < reader.getAttributeCount(); i++) {
      String attributePrefix = reader.getAttributePrefix(i);
      String attributeLocalName = reader.getAttributeLocalName(i);
      String name = (attributePrefix == null ? "" : attributePrefix + ":") + attributeLocalName;
      String value = reader.getAttributeValue(i);
      System.out.println(name + "=\"" + value + "\"");
    }
    System.out.println(">");
  }

  private String getMetaAttribute(String metaAttrName) {
    // A null namespace argument means the attribute's namespace is not checked, so only the local
    // name has to match.
    String attributeValue = reader.getAttributeValue(null, metaAttrName);
    return attributeValue;
  }

  private ExchangeDomain resolveDomain() {
    String chain = getMetaAttribute("chain");
    if (chain != null) {
      // The chain value is passed with the namespace context so prefixes inside it can be resolved
      // before the element's namespace URI is mapped to a domain.
      NamespaceContext namespaceContext = reader.getNamespaceContext();
      metaBuilder.initChain(chain, namespaceContext);
    }
    String nsuri = reader.getNamespaceURI();
    return metaBuilder.nsuri2domain(nsuri);
  }

  private void initUniqueKey(Fields fields) {
    Domain domain = fields.getDomain();
    String domainName = domain.getQName();
    RecordMeta domainMeta = metaBuilder.getDomainMeta(domainName);
    int uniqueKeySize = domainMeta.getUniqueKeySize();
    // A negative size marks a domain whose key is still undefined. Its key then becomes the names
    // this element flagged as key parts, in document order; once a key is set, later elements
    // leave it unchanged.
    if (uniqueKeySize < 0) {
      String[] names = fields.getUniqueKeyNames();
      metaBuilder.initUniqueKey(domainName, names);
    }
  }

  // zjisti metadata fieldu aktualniho elementu, pripadne je z atributu elementu vytvori
  
  private FieldMeta resolveFieldMeta(boolean isUniqueKey) {
    ExchangeDomain domain = resolveDomain();
    String localName = reader.getLocalName();
    FieldMeta field = metaBuilder.getFieldMeta(domain, localName);
    if (field != null) {
      return field;
    }
    String typename = getMetaAttribute("type");
    if (typename != null) {
      field = metaBuilder.initSimpleField(domain, localName, typename);
      return field;
    }
    String reference = getMetaAttribute("reference");
    if (reference != null) {
      ExchangeDomain referencedDomain = metaBuilder.getDomain(reference);
      field = metaBuilder.initReferenceField(domain, localName, referencedDomain);
      field.setRelationship(getMetaAttribute("relationship"));
      return field;
    }
    String composite = getMetaAttribute("composite");
    if (composite != null) {
      ExchangeDomain referencedDomain = metaBuilder.getDomain(composite);
      field = metaBuilder.initCompositeField(domain, localName, referencedDomain);
      field.setRelationship(getMetaAttribute("relationship"));
      return field;
    }
    String table = getMetaAttribute("table");
    if (table != null) {
      if (isUniqueKey) {
        throw new RuntimeException("Unspoorted operation: TableField as part of unique key.");
      }
      ExchangeDomain referencedDomain = metaBuilder.getDomain(table);
      field = metaBuilder.initTableField(domain, localName, referencedDomain);
      field.setRelationship(getMetaAttribute("relationship"));
      return field;
    } else {
      System.out.println("ERROR ");
      PRINT_ElementInfo();
      System.err.println(metaBuilder.getContainerMeta());
      throw new RuntimeException("Unsuported type domain='" + domain + "' field='" + localName + "'");
    }
  }

  /**
   * virtualKeys holds the ids of records whose read is still open; list holds the fields that
   * received a placeholder and must be patched in resolveTransientReferences.
   */
  private static class TransientReferenceList implements Iterable<TransientReference> {

    private static final ThreadLocal<TransientReferenceList> instances = new ThreadLocal<TransientReferenceList>() {
      @Override
      protected TransientReferenceList initialValue() {
        return new TransientReferenceList();
      }
    };

    public static TransientReferenceList getInstance() {
      return instances.get();
    }
    
    private HashMap<String, VirtualUniqueKey> virtualKeys;
    private ArrayList<TransientReference> list;

    public TransientReferenceList() {
      this.virtualKeys = new HashMap<String, VirtualUniqueKey>();
      this.list = new ArrayList<TransientReference>();
    }

    public VirtualUniqueKey createVirtualKey(String id) {
      VirtualUniqueKey virtualKey = new VirtualUniqueKey(id);
      virtualKeys.put(id, virtualKey);
      return virtualKey;
    }

    public void removeVirtualKey(String id) {
      virtualKeys.remove(id);
    }

    public VirtualUniqueKey getVirtualKey(String id) {
      return virtualKeys.get(id);
    }

    public void add(ExchangeReferenceField field, VirtualUniqueKey key) {
      list.add(new TransientReference(field, key.getId()));
    }

    public void add(ExchangeTableField field, int index, VirtualUniqueKey key) {
      list.add(new TransientReference(field, index, key.getId()));
    }

    public void clear() {
      virtualKeys.clear();
      list.clear();
    }
    
    public Iterator<TransientReference> iterator() {
      return list.iterator();
    }
  }

  /**
   * An index of -1 marks a single reference field; a non-negative index is a position in a table
   * field.
   */
  private static class TransientReference {
    private final ExchangeAbstractField field;
    private final int index;
    private final String id;

    public TransientReference(ExchangeReferenceField field, String id) {
      this.field = field;
      this.index = -1;
      this.id = id;
    }

    public TransientReference(ExchangeTableField field, int index, String id) {
      this.field = field;
      this.index = index;
      this.id = id;
    }

    public String getId() {
      return id;
    }

    public void setKey(UniqueKey key) {
      if (index < 0) {
        ExchangeReferenceField reference = (ExchangeReferenceField) field;
        reference.setKey(key);
      } else {
        ExchangeTableField tableField = (ExchangeTableField) field;
        tableField.updateKey(index, key);
      }
    }

  }

  // zastupny klic zaznamu, jehoz cteni jeste neskoncilo
  private static class VirtualUniqueKey implements UniqueKey {
    private final String id;

    private VirtualUniqueKey(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }

    /**
     * Every UniqueKey method throws, so a placeholder that is used before it is replaced fails at
     * once instead of acting as a real key.
     */
    private RuntimeException createException() {
      return new RuntimeException("Unsupported: " + VirtualUniqueKey.class.getName());
    }

    public boolean isIdentical(UniqueKey uk) {
      throw createException();
    }

    public Domain getDomain() {
      throw createException();
    }

    public Field getField(String fieldId) throws com.ixnovia.plaant.sync.NoSuchFieldException {
      throw createException();
    }

    public Field[] getFields() {
      throw createException();
    }

    public Object acceptFields(FieldVisitor navstevnik, Object data) {
      throw createException();
    }

    public boolean isTransient() {
      throw createException();
    }

    public boolean hasField(String nazev) {
      throw createException();
    }
    
    public String getProperty(String nazev) {
      throw createException();
    }
    
    public String[] getPropertyKeys() {
      throw createException();
    }

  }
  
  private class Fields {

    private Domain domain;
    /**
     * Set from the transient attribute of the record or unique-key element being read, and used
     * for the resulting key's transient flag.
     */
    boolean isTransient;
    private LinkedHashMap<String, ExchangeAbstractField> fields;
    /**
     * Transient fields are kept apart, so getFields leaves them out while getPKey can still find
     * them.
     */
    private HashMap<String, ExchangeAbstractField> transients; // pouze transient fieldy, co by mohli tvorit PK
    /**
     * An insertion-ordered set, so key names keep document order and a repeated pkey name appears
     * only once.
     */
    private LinkedHashSet<String> pkeys;
    
    public Fields() {
      this.fields = new LinkedHashMap<String, ExchangeAbstractField>();
      this.transients = new HashMap<String, ExchangeAbstractField>();
      this.pkeys = new LinkedHashSet<String>();
    }
    
    /**
     * A repeated local name replaces the earlier field in its map.
     */
    public void add(ExchangeAbstractField field, boolean isPartOfUniqueKey) {
      if (field.isTransient()) {
        transients.put(field.getLocalName(), field);
      } else {
        fields.put(field.getLocalName(), field);
      }
      if (isPartOfUniqueKey) {
        pkeys.add(field.getLocalName());
      }
    }
  
    public String[] getUniqueKeyNames() {
      return pkeys.toArray(new String[pkeys.size()]);
    }
    
    public void readFields(TransientReferenceList transientReferences, boolean isUniqueKey, RecordsClosure closure) throws XMLStreamException {
      // nastavuju domain podle aktualniho elementu
      domain = resolveDomain();
      isTransient = resolveIsTransient();
      while (true) {
        reader.next();
        if (reader.isStartElement()) {
          readField(transientReferences, isUniqueKey, closure);
        } else if (reader.isEndElement()) {
          break;
        }
      }
    }

    private boolean resolveIsTransient() {
      return "true".equals(getMetaAttribute("transient"));
    }

    public boolean isTransient() {
      return isTransient;
    }

    private void readField(TransientReferenceList transientReferences, boolean isUniqueKey, RecordsClosure closure) throws XMLStreamException {
      FieldMeta fieldMeta = resolveFieldMeta(isUniqueKey);
      // Inside a unique-key element every field is a key part; elsewhere only fields marked
      // pkey="true" are.
      boolean isPartOfUniqueKey = isUniqueKey || "true".equals(getMetaAttribute("pkey"));
      String nsuri = reader.getNamespaceURI();
      // The field's domain comes from the field element's own namespace URI.
      ExchangeDomain domain = metaBuilder.nsuri2domain(nsuri);
      String fieldName = fieldMeta.getName();
      boolean isTransient = resolveIsTransient();
      MetaToExchangeHelper helper = metaBuilder.getHelper();
      switch (fieldMeta.getType()) {
        case Field.SIMPLE: { // simple
          ExchangeSimpleField simpleField = helper.createSimpleField(domain, fieldName, isTransient);
          readSimpleField(simpleField);
          add(simpleField, isPartOfUniqueKey);
          break;
        }
        case Field.REFERENCE: { // reference
          ExchangeReferenceField referenceField = helper.createReferenceField(domain, fieldName, isTransient);
          readReferenceField(transientReferences, referenceField, closure);
          add(referenceField, isPartOfUniqueKey);
          break;
        }
        case Field.TABLE: { // table
          ExchangeTableField tableField = helper.createTableField(domain, fieldName, isTransient);
          readTableField(transientReferences, tableField, closure);
          // Table fields are never recorded as key parts.
          add(tableField, false);
          break;
        }
        case Field.COMPOSITE: { // composite
          ExchangeCompositeField compositeField = helper.createCompositeField(domain, fieldName, isTransient);
          readCompositeField(transientReferences, compositeField, closure);
          add(compositeField, isPartOfUniqueKey);
          break;
        }
        case Field.BINARY: {
          throw new RuntimeException("NYI");
        }
        default: {
          throw new RuntimeException("Unknown type");
        }
      }
    }

    public Domain getDomain() {
      return domain;
    }
    
    public ExchangeAbstractField[] getFields() {
      return fields.values().toArray(new ExchangeAbstractField[fields.values().size()]);
    }

    /**
     * Non-transient fields are checked first. A name found in neither map gives a null entry in
     * the array that getPKey returns.
     */
    private ExchangeAbstractField findField(String name) {
      if (fields.containsKey(name)) {
        return fields.get(name);
      } else {
        return transients.get(name);
      }
    }

    public ExchangeAbstractField[] getPKey(String[] names) {
      ExchangeAbstractField[] fields = new ExchangeAbstractField[names.length];
      for (int i = 0; i < names.length; i++) {
        fields[i] = findField(names[i]);
      }
      return fields;
    }
  }
  
}
