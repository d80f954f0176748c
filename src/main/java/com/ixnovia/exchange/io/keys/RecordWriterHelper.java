/*
 * Writes records to a StAX XMLStreamWriter as namespaced elements and attributes, and sends each
 * field's descriptive attributes (type, reference, composite, table, pkey) only the first time
 * that field's meta is seen. The RecordFormater calls the public write methods. acceptRecordFields
 * and acceptUniqueKeyFields walk fields with the inner FieldWriter visitor, which hands each field
 * back to the formater's format methods; those in turn call this helper's attribute writers. The
 * sets of posted metas and the MetaAnalyser are shared across all records written through one
 * helper until clearPostedMeta resets them. Attribute writers must follow the start or empty
 * element they belong to.
 */
package com.ixnovia.exchange.io.keys;

import com.ixnovia.exchange.DatatypeConverterManager;
import com.ixnovia.exchange.DomainNamespaceMap;
import com.ixnovia.exchange.getters.ReferenceGetter;
import com.ixnovia.exchange.meta.ContainerMeta;
import com.ixnovia.exchange.meta.FieldMeta;
import com.ixnovia.exchange.meta.MetaAnalyser;
import com.ixnovia.exchange.meta.RecordMeta;
import com.ixnovia.exchange.meta.UniqueKeySetCreatetor;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * One instance carries the "already sent" state for a whole output stream, so records written
 * later get shorter elements.
 */
public class RecordWriterHelper {
    /**
     * Used for writeComment's stream writer and as the target that FieldWriter dispatches every
     * visited field to.
     */
    private final RecordFormater formater;
    private final MetaAnalyser analyser;
    private final DomainNamespaceMap domains;

    /**
     * Meta pro jednotliva pole, ktera uz byla odeslana
     */
    private final HashSet<Object> postedMeta;
    /**
     * Indexy pkey nactenych record
     * @see FieldMeta
     */
    private final HashMap<String,HashSet<Object>> postedKeys = new HashMap<>();

    /**
     * Each helper builds its own ContainerMeta and analyser here, so record metas and chain
     * analysis are not taken from other helpers.
     */
    public RecordWriterHelper(RecordFormater formater) {
        this.formater = formater;
        this.analyser = new ContainerMeta().createMetaAnalyzer();
        this.domains = new DomainNamespaceMap();
        this.postedMeta = new HashSet<Object>();
    }

    private ContainerMeta getContainerMeta() {
        return this.analyser.getContainer();
    }

    public DatatypeConverterManager getConverterManager() {
        return this.getContainerMeta().getConverterManager();
    }

    private RecordMeta getRecordMeta (Domain domain) {
        ContainerMeta meta = this.getContainerMeta();
        return meta.getRecordMeta(domain);
    }

    /**
     * Clears the container's record metas as well as both posted sets, so the next write sends
     * type, reference, composite, table and pkey attributes again from scratch.
     */
    public void clearPostedMeta() {
        ContainerMeta container = this.analyser.getContainer();
        container.clear();
        this.postedMeta.clear();
        this.postedKeys.clear();
    }

    private QName getDomainQName(String domainName) {
        String nsuri = this.domains.domain2nsuri(domainName);
        return this.domains.getQName(nsuri);
    }

    public QName getQName(Domain domain) {
        return this.domains.getQName(domain);
    }

    /**
     * Vraci true pokud je potreba odeslat tento meta
     * @param meta
     * @return
     */
    private boolean requiresSendMeta(Object meta) {
        // Checking also marks the meta as posted: the first call for a meta returns true and every
        // later call returns false, so calling it twice for one field suppresses its attributes.
        if (this.postedMeta.contains(meta)) {
            return false;
        }
        else {
            this.postedMeta.add(meta);
            return true;
        }
    }

    /**
     * The meta is looked up through the field's own domain and local name, so every occurrence of
     * that declared field shares one posted entry, whichever record it appears in.
     */
    private boolean requiresSendFieldMeta(Field field) {
        // zjisti domenu pole
        Domain domain = field.getDomain();
        // zjisti record meta
        RecordMeta domainMeta = this.getRecordMeta(domain);
        // ziska meta pole
        FieldMeta fieldMeta = domainMeta.getDeclaredFieldMeta(field.getLocalName());
        // vrati info, jestli je nutne odeslat pofil pole
        return requiresSendMeta(fieldMeta);
    }

    /**
     * Unlike requiresSendFieldMeta, pkey marks are kept per record domain name. A field meta used
     * in the keys of records from domains B and C gets pkey="true" once under B and once under C.
     */
    private boolean requiresSendFieldUKeyMeta(Domain recordDomain, Field field) {
        // najde/vytvori profiledMeta pro domenu
        HashSet<Object> nameSet = this.postedKeys.get(recordDomain.getQName());
        if (nameSet==null) {
            nameSet = new HashSet<Object>();
            this.postedKeys.put(recordDomain.getQName(), nameSet);
        }

        // zjisti domenu pole
        Domain domain = field.getDomain();
        // zjisti record meta
        RecordMeta domainMeta = this.getRecordMeta(domain);
        // ziska meta pole
        FieldMeta fieldMeta = domainMeta.getDeclaredFieldMeta(field.getLocalName());
        // vrati info, jestli je nutne odeslat profil pole
        if (nameSet.contains(fieldMeta)) {
            return false;
        }
        else {
            nameSet.add(fieldMeta);
            return true;
        }
    }

    /**
    *  Format:
    *   <a:simple type="String" transient="true" />
    *   <a:simple type="String" pkey="true" transient="true" />
    *
    */
    public void writeSimpleFieldMetaAttrs(Domain recordDomain, XMLStreamWriter writer, SimpleField simpleField, boolean isPartOfUniqueKey) throws XMLStreamException {
        // The transient flag is written on every occurrence, not just the first, because it is not
        // tracked in the posted sets.
        if (simpleField.isTransient()) {
            writer.writeAttribute("transient", "true");
        }

        // The type name comes from the converter manager for the field's datatype and is written
        // only on the field's first occurrence.
        if (requiresSendFieldMeta(simpleField)) {
            Datatypes.Datatype dataType = simpleField.getDataType();
            DatatypeConverterManager converterManager = getConverterManager();
            String typename = converterManager.getTypename(dataType);
            writer.writeAttribute("type", typename);
        }
        // The pkey set is consulted only for key occurrences, so writing the field outside a key
        // does not use up its pkey mark.
        if (isPartOfUniqueKey) {
            if (requiresSendFieldUKeyMeta(recordDomain, simpleField)) {
                writer.writeAttribute("pkey", "true");
            }
        }
    }

    private void writeRelationship(XMLStreamWriter writer, String relationship) throws XMLStreamException {
        // A null relationship writes no attribute; FieldWriter always passes null.
        if (relationship!=null)
            writer.writeAttribute("relationship", relationship);
    }

    public void writeReferenceFieldMetaAttrs(Domain recordDomain, XMLStreamWriter writer, ReferenceField referenceField, boolean isPartOfUniqueKey, String relationship) throws XMLStreamException {
        if (referenceField.isTransient()) {
            writer.writeAttribute("transient", "true");
        }
        
        // The relationship is written only together with the reference attribute, so on later
        // occurrences it is dropped even when non-null.
        if (requiresSendFieldMeta(referenceField)) {
            // reference field
            Domain referencedDomain = referenceField.getReferencedDomain();
            // vezme QName referenced domain jako reference="namespace:local"
            String referencedDomainName = referencedDomain.getQName();
            writer.writeAttribute("reference", referencedDomainName);
            this.writeRelationship(writer, relationship);
        }
        if (isPartOfUniqueKey) {
            if (requiresSendFieldUKeyMeta(recordDomain, referenceField)) {
                writer.writeAttribute("pkey", "true");
            }
        }
    }

    public void writeCompositeFieldMetaAttrs(Domain recordDomain, XMLStreamWriter writer, CompositeField compositeField, boolean isPartOfUniqueKey, String relationship) throws XMLStreamException {
        if (compositeField.isTransient()) {
            writer.writeAttribute("transient", "true");
        }

        if (requiresSendFieldMeta(compositeField)) {
            // reference field
            Domain referencedDomain = compositeField.getReferencedDomain();
            // vezme QName referenced domain jako composite="namespace:local"
            String referencedDomainName = referencedDomain.getQName();
            writer.writeAttribute("composite", referencedDomainName);
            this.writeRelationship(writer, relationship);
        }
        if (isPartOfUniqueKey) {
            if (requiresSendFieldUKeyMeta(recordDomain, compositeField)) {
                writer.writeAttribute("pkey", "true");
            }
        }
    }

    /**
     * Table fields take no unique-key flag, so they never get a pkey attribute.
     */
    public void writeTableFieldMetaAttrs(Domain recordDomain, XMLStreamWriter writer, TableField tableField, String relationship) throws XMLStreamException {
        if (tableField.isTransient()) {
            writer.writeAttribute("transient", "true");
        }

        if (requiresSendFieldMeta(tableField)) {
            // reference field
            Domain referencedDomain = tableField.getReferencedDomain();
            // vezme QName referenced domain jako table="namespace:local"
            String referencedDomainName = referencedDomain.getQName();
            writer.writeAttribute("table", referencedDomainName);
            this.writeRelationship(writer, relationship);
        }
    }

    /**
     * The prefix is rebound when the writer's namespace context has no prefix for the URI or maps
     * it to a different prefix than the one requested.
     */
    private void checkWriterNamespaceContext (XMLStreamWriter writer, QName qname, String prefix) throws XMLStreamException {
        // pridej prefix namespace, pokud ho writer jeste nema nastaveny
        NamespaceContext namespaceContext = writer.getNamespaceContext();
        String namespaceContextPrefix = namespaceContext.getPrefix(qname.getNamespaceURI());
        if (namespaceContextPrefix==null || !namespaceContextPrefix.equals(prefix)) {
            writer.setPrefix(prefix, qname.getNamespaceURI());
        }
    }

    /**
     * Builds the chain attribute from the analyser's links as a comma-separated list: a link with
     * a parent adds "prefix parentPrefix", a root link adds just "prefix". For example, root b and
     * link a with parent b give chain="b,a b".
     */
    private void writeChains(XMLStreamWriter writer) throws XMLStreamException {
        // writte chains information to unique-key element
        if (!this.analyser.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (MetaAnalyser.ChainLink link : this.analyser.chainLinks()) {
                // virtualni domenu preskoc
                if (link.isVirtual()) {
                    // Virtual links add nothing to the list and bind no namespace.
                    continue;
                }
                String domainName = link.getName();
                QName qname = this.getDomainQName(domainName);
                String prefix = qname.getPrefix();
                // The link's prefix is bound on the writer before it is used in the attribute
                // value, so the value's prefixes resolve in the written document.
                this.checkWriterNamespaceContext(writer, qname, prefix);

                String parentDomainName = link.getParent();
                if (parentDomainName!=null) {
                    // pripoj carku
                    if (sb.length()>0) sb.append(",");
                    // pripoj prefix parent domeny
                    QName parentQName = this.getDomainQName(parentDomainName);
                    this.checkWriterNamespaceContext(writer, parentQName, parentQName.getPrefix());
                    sb.append (prefix);
                    sb.append (" ");
                    sb.append(parentQName.getPrefix());
                }
                else {
                    // pripoj carku
                    if (sb.length()>0) sb.append(",");
                    sb.append(prefix);
                }
            }
            // napis hodnotu vychazejici z analyzy Uniquekey
            if (sb.length()>0)
                writer.writeAttribute("chain", sb.toString());
        }
    }

    /**
     * The analyser is reset first, so chains left from the previous record or key are not mixed
     * in. The record is then analysed along with each init domain, when given, before the chain
     * attribute is written.
     */
    public void writeRecordMetaAttrs(XMLStreamWriter writer, Record record, Collection<Domain> initDomains) throws XMLStreamException {
         // zpracuj globalni atributy, ty neses i deti
        UniqueKey key = record.getKey();
        if (key.isTransient()) {
            writer.writeAttribute("transient", "true");
        }
        // Reset and analysis must happen before writeChains, and the fields written afterwards may
        // reset the analyser again through writeUniqueKeyMetaAttrs, which is harmless because this
        // record's chain is already written.
        this.analyser.reset();
        this.analyser.analyse(record);
        if (initDomains!=null) {
            for (Domain domain:initDomains) {
                this.analyser.analyse(domain);
            }
        }
        this.writeChains(writer);
    }

    public void writeUniqueKeyMetaAttrs(XMLStreamWriter writer, UniqueKey key) throws XMLStreamException {
        // zpracuj globalni atributy, ty neses i deti
        if (key.isTransient()) {
           writer.writeAttribute("transient", "true");
        }

        // Only the key itself is analysed here; no init domains are added.
        this.analyser.reset();
        this.analyser.analyse (key);
        this.writeChains(writer);
    }

    public void writeStartElement(XMLStreamWriter writer, Domain domain, String localName) throws XMLStreamException {
        QName name = this.getQName(domain);
        String prefix = name.getPrefix();
        String namespaceURI = name.getNamespaceURI();
        // The element is written with an explicit prefix and URI, and the binding check follows so
        // later attributes and chain values can use the prefix.
        writer.writeStartElement(prefix, localName, namespaceURI);
        this.checkWriterNamespaceContext(writer, name, prefix);
    }

    public void writeEndElement(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeEndElement();
    }

    public void writeEmptyElement(XMLStreamWriter writer, Domain domain, String localName) throws XMLStreamException {
        QName name = this.getQName(domain);
        String prefix = name.getPrefix();
        String namespaceURI = name.getNamespaceURI();
        // The empty element stays open for attributes, which is why the formater writes meta
        // attributes right after this call.
        writer.writeEmptyElement(prefix, localName, namespaceURI);
        this.checkWriterNamespaceContext(writer, name, prefix);
    }

    public void writeSimpleValue(XMLStreamWriter writer, Datatypes.Datatype datatype, Object value) throws XMLStreamException {
        DatatypeConverterManager converters = getConverterManager();
        // The converter manager chooses the text form from the datatype, so the same value can
        // serialize differently for different datatypes.
        String str = converters.toString(datatype, value);
        writer.writeCharacters(str);
    }

    public void writeIdAttr (XMLStreamWriter writer, String id) throws XMLStreamException {
        // id="#2:99:34"
        writer.writeAttribute("id", id);
    }

    public void writeRefIdAttr (XMLStreamWriter writer, String id) throws XMLStreamException {
        // ref-id="#2:99:34"
        writer.writeAttribute("ref-id", id);
    }

    /**
     * Key fields the record lacks, matched by local name, are written first, then all of the
     * record's own fields. For example, key fields id and code with record fields code and name
     * give id, code, name, with id and code flagged as key fields.
     */
    public void acceptRecordFields(Record record, ReferenceGetter getter) {
        UniqueKey key = record.getKey();
        FieldWriter fieldWriter = new FieldWriter(record.getDomain(), getter);
        // The set holds key field local names, and FieldWriter tests membership in it to decide
        // the pkey flag.
        Set<String> pkeys = UniqueKeySetCreatetor.createUniqueKeySet(key);
        // nejdriv uloz pkeys fields, ktere record sam nema
        Field[] fields = key.getFields();
        for(int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (!record.hasField(field.getLocalName())) {
                field.accept(fieldWriter, pkeys);
            }
        }
        //  uloz tez ostatni fields
        record.acceptFields(fieldWriter, pkeys);
    }

    public void acceptUniqueKeyFields(UniqueKey key, ReferenceGetter getter) {
        FieldWriter fieldWriter = new FieldWriter(key.getDomain(), getter);
        // The null argument makes isPartOfUniqueKey false for every field here, so fields inside a
        // unique-key element never carry pkey.
        key.acceptFields(fieldWriter, null);
    }

    public void writeComment(final String comment) {
        // This writes to the formater's writer rather than a parameter and rethrows
        // XMLStreamException unchecked.
        XMLStreamWriter streamWriter = this.formater.getXMLStreamWriter();
        try {
            streamWriter.writeComment(comment);
        } catch (XMLStreamException ex) {
            throw (new RuntimeException(ex));
        }
    }

    /**
     * Visitor that forwards each field kind to the matching formater method with the record domain
     * fixed at construction. Each visit wraps XMLStreamException in RuntimeException and returns
     * the pkeys argument unchanged.
     */
    private class FieldWriter implements FieldVisitor {
        private final Domain recordDomain;
        private final ReferenceGetter getter;

        public FieldWriter(Domain domain, ReferenceGetter getter) {
            this.recordDomain = domain;
            this.getter = getter;
        }

        private boolean isPartOfUniqueKey(Field field, Object pkeys) {
            // The argument is either null or the Set of key local names passed by
            // acceptRecordFields, hence the unchecked cast.
            return pkeys!=null && ((Set<String>)pkeys).contains(field.getLocalName());
        }

        @Override
        public Object visit(SimpleField sf, Object pkeys) {
            try {
                RecordWriterHelper.this.formater.formatSimpleField(this.recordDomain, sf, isPartOfUniqueKey(sf, pkeys));
            } catch (XMLStreamException ex) {
                throw (new RuntimeException(ex));
            }
            return pkeys;
        }

        @Override
        public Object visit(ReferenceField rf, Object pkeys) {
            try {
                // Relationship is always null from here, so no relationship attribute is written
                // for visited reference fields.
                RecordWriterHelper.this.formater.formatReferenceField(this.recordDomain, rf, isPartOfUniqueKey(rf, pkeys), null, this.getter);
            } catch (XMLStreamException ex) {
                throw (new RuntimeException(ex));
            }
            return pkeys;
        }

        @Override
        public Object visit(CompositeField cf, Object pkeys) {
            try {
                RecordWriterHelper.this.formater.formatCompositeField(this.recordDomain, cf, isPartOfUniqueKey(cf, pkeys), null, this.getter);
            } catch (XMLStreamException ex) {
                throw (new RuntimeException(ex));
            }
            return pkeys;
        }

        @Override
        public Object visit(TableField tf, Object pkeys) {
            try {
                // No key flag is passed, matching writeTableFieldMetaAttrs, which has none.
                RecordWriterHelper.this.formater.formatTableField(this.recordDomain, tf, null, this.getter);
            } catch (XMLStreamException ex) {
                throw (new RuntimeException(ex));
            }
            return pkeys;
        }

        @Override
        public Object visit(BinaryField bf, Object pkeys) {
            try {
                // Only the record domain and field are passed; binary fields take no key flag or
                // getter.
                RecordWriterHelper.this.formater.formatBinaryField(this.recordDomain, bf);
            } catch (XMLStreamException ex) {
                throw (new RuntimeException(ex));
            }
            return pkeys;
        }
    }

}
