package com.ixnovia.exchange.io.keys;

import com.ixnovia.exchange.getters.ReferenceGetter;
import com.ixnovia.exchange.io.AbstractClosureMerger;
import com.ixnovia.exchange.io.RecordWriter;
import com.ixnovia.exchange.io.RecordWriterMerger;
import com.ixnovia.exchange.io.RecordWriterMergerFactory;
import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.UniqueKeyMap;

import java.util.Collection;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Format vystupu:
 * pro pole bez hodnoty:
 * <simple type="String" />   - type obsahuji jmeno typu
 * 
 * pro pole s hodnotou (textova pole atp)
 * <simple type="String">    - value muze obsahovat nejake napr. novoradky atp
 *      value     
 * </simple>
 * 
 * transientni pole
 * <simple type="String" transient="true" />
 * <simple type="String" transient="true">value</simple>
 * 
 * pro reference pole
 * <reference reference="namespace:local">
 *  <unique-key chain="...">
 *   <simple type="String" pkey="true">value</simple>
 *  </unique-key>
 * </reference>
 */
public class UniqueRecordFormater implements RecordFormater {
    public final static boolean SKIP_PROCESSED = false;
    
    private final XMLStreamWriter writer;
    private final RecordWriterHelper helper;

    private final UniqueKeyMap<Record> processed;

    /**
     * Each formater owns its helper, so the posted-meta state belongs to this writer alone.
     */
    public UniqueRecordFormater(XMLStreamWriter writer) {
        this.writer = writer;
        this.helper = new RecordWriterHelper(this);
        this.processed = new UniqueKeyMap<>();
    }

    @Override
    public XMLStreamWriter getXMLStreamWriter() {
        return this.writer;
    }

    /**
     * Smaze jiz odeslana meta, takze se pri dalsim zapisu odeslou znovu.
     *
     */
    @Override
    public void clearPostedMeta() {
        this.helper.clearPostedMeta();
    }


    /**
     * @param record
     * @param initDomains muze byt null
     * @param getter muze byt null
     * @throws XMLStreamException
     */
    @Override
    public void formatRecord(Record record, Collection<Domain> initDomains, ReferenceGetter getter) throws XMLStreamException {
        // napis record a vsechny jeho deti
        Domain domain = record.getDomain();
        // Marked before its references are followed, so a reference back to it is not exported
        // again.
        this.processed.put(record.getKey(), record);

        // zaloz element domena:name jako <book:name>
        String localName = domain.getQName();
        // The element name is the domain's QName string in the domain's namespace. With a null
        // getter only this record is written, and its references carry just their unique keys.
        this.helper.writeStartElement(this.writer, domain, localName);

        // zpracuj globalni atributy, ty neses i deti
        this.helper.writeRecordMetaAttrs(this.writer, record, initDomains);

        // ted zapis vsechny potomky uniquekey/fields/fields
        this.helper.acceptRecordFields(record, getter);

        // Closing here, before the referenced records are exported, makes them siblings that
        // follow this element rather than children. Each one not yet written is written in full
        // with its own references in turn, depth first.
        this.helper.writeEndElement(this.writer);
        // exportni i zanorene records
        if (getter!=null) {
            // exportuj i zanorene referenced/table records
            this.exportReferencedRecords(record, initDomains, getter);
        }
    }

    /**
     * Exportuje zaznamy odkazovane z reference, composite a table poli.
     * @throws XMLStreamException
     *
     */
    private void exportReferencedRecords(Record record, Collection<Domain> initDomains, ReferenceGetter getter) throws XMLStreamException {
        // Types 1 and 3 go through getReferencedRecord and type 2 through getTableRecords; other
        // types export nothing. A null field array, a null referenced record, a null table array,
        // null table rows and records already written in this closure are all skipped.
        Field[] fields = record.getFields();
        if (fields!=null) {
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                int type = field.getType();
                switch (type) {
                    // reference a composite
                    case Field.REFERENCE:
                    case Field.COMPOSITE:
                        // player.team
                        // odesli cele record
                        Record referencedRecord = getter.getReferencedRecord((ReferenceField)field);
                        if (referencedRecord!=null && !this.processed.containsKey(referencedRecord.getKey()))
                            this.formatRecord(referencedRecord, initDomains, getter);
                        break;
                    case Field.TABLE:  // exportuj i tabulky
                        // team.players ; spoj do pole jednotlive zaznamy
                        RecordsArray tableRecords = getter.getTableRecords((TableField)field);
                        if (tableRecords!=null) {
                            // Table rows are exported in index order, each with the same init
                            // domains and getter.
                            for (int k = 0; k < tableRecords.getSize(); k++) {
                                Record tableRecord = tableRecords.getRecord(k);
                                if (tableRecord!=null && !this.processed.containsKey(tableRecord.getKey()))
                                    this.formatRecord(tableRecord, initDomains, getter);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void formatClosure(AbstractClosureMerger.ClosureReferenceGetter closure) throws XMLStreamException {
        // The closure serves both as the getter and as the source of the init domains, so the root
        // and every record it reaches are written, each once. Records shared with an earlier
        // closure are written again, so that each closure stays whole.
        this.processed.clear();
        Record root = closure.getRoot();
        Collection<Domain> usedDomains = closure.getUsedDomains();
        this.formatRecord(root, usedDomains, closure);
    }

    /**
     * <simple type="String" />   - pole bez hodnoty
     * <simple type="String">    - value muze obsahovat nejake napr. novoradky atp
     *      value
     * </simple>
     * <simple type="String" transient="true">value</simple>
     * @param field
     * @throws XMLStreamException
     */
    @Override
    public void formatSimpleField(Domain recordDomain, SimpleField field, boolean isPartOfUniqueKey) throws XMLStreamException {
        // A null value gives an empty element that carries only attributes. Otherwise the
        // attributes go before the converted text, as StAX requires.
        Domain domain = field.getDomain();
        String localName = field.getLocalName();
        Object value = field.getValue();
        if (value==null) {
            // napis element bez hodnoty
            // <elem/>
            this.helper.writeEmptyElement(this.writer, domain, localName);

            // zpracuj atributy, ty neses i deti
            this.helper.writeSimpleFieldMetaAttrs(recordDomain, this.writer, field, isPartOfUniqueKey);
        }
        else {
            // zpracuj obsah
            this.helper.writeStartElement(this.writer, domain, localName);

            // zpracuj atributy, ty neses i deti
            this.helper.writeSimpleFieldMetaAttrs(recordDomain, this.writer, field, isPartOfUniqueKey);

            // write value
            Datatypes.Datatype dataType = field.getDataType();
            this.helper.writeSimpleValue(this.writer, dataType, value);
            this.helper.writeEndElement(this.writer);
        }
    }

    /**
     * Writes a unique-key element in the key's domain namespace, with attributes first and then
     * the key's fields. This resets the helper's analyser.
     */
    private void exportUniqueKey(UniqueKey key, ReferenceGetter getter) throws XMLStreamException {
        Domain domain = key.getDomain();
        this.helper.writeStartElement(this.writer, domain, "unique-key");
        this.helper.writeUniqueKeyMetaAttrs(this.writer, key);
        this.helper.acceptUniqueKeyFields(key, getter);
        this.helper.writeEndElement(this.writer);
    }

    /**
     * <reference reference="namespace:local">
     *  <unique-key>
     *   <simple type="String" pkey="true">value</simple>
     *  </unique-key>
     * </reference>
     * @param referenceField
     */
    @Override
    public void formatReferenceField(Domain recordDomain, ReferenceField referenceField, boolean isPartOfUniqueKey, String relationship, ReferenceGetter getter) throws XMLStreamException {
        // napis element <reference>
        Domain domain = referenceField.getDomain();
        String localName = referenceField.getLocalName();
        UniqueKey key = referenceField.getKey();

        // A null key gives an empty element with attributes only; otherwise the element wraps one
        // unique-key child.
        if (key==null) {
            // <reference />
            this.helper.writeEmptyElement(this.writer, domain, localName);
            // zpracuj atributy pole
            this.helper.writeReferenceFieldMetaAttrs(recordDomain, this.writer, referenceField, isPartOfUniqueKey, relationship);
        }
        else {
            // <ref>
            this.helper.writeStartElement(this.writer, domain, localName);
            // zpracuj globalni atributy, ty neses i deti
            this.helper.writeReferenceFieldMetaAttrs(recordDomain, this.writer, referenceField, isPartOfUniqueKey, relationship);
            // zapis unique key odkazovaneho zaznamu
            this.exportUniqueKey(key, getter);
            // </ref>
            this.helper.writeEndElement(this.writer);
        }
    }

    @Override
    public void formatCompositeField(Domain recordDomain, CompositeField field, boolean isPartOfUniqueKey, String relationship, ReferenceGetter getter) throws XMLStreamException {
        // napis element <composite>
        Domain domain = field.getDomain();
        String localName = field.getLocalName();
        UniqueKey key = field.getKey();

        // Same layout as formatReferenceField, with the composite attribute instead of reference.
        if (key==null) {
            // <ref />
            this.helper.writeEmptyElement(this.writer, domain, localName);
            // zpracuj atributy pole
            this.helper.writeCompositeFieldMetaAttrs(recordDomain, this.writer, field, isPartOfUniqueKey, relationship);
        }
        else {
            // <ref>
            this.helper.writeStartElement(this.writer, domain, localName);
            // zpracuj globalni atributy, ty neses i deti
            this.helper.writeCompositeFieldMetaAttrs(recordDomain, this.writer, field, isPartOfUniqueKey, relationship);
            // zapis unique key odkazovaneho zaznamu
            this.exportUniqueKey(key, getter);
            // </ref>
            this.helper.writeEndElement(this.writer);
        }
    }
    
    @Override
    public void formatTableField(Domain recordDomain, TableField field, String relationship, ReferenceGetter getter) throws XMLStreamException {
        // napis element <table>
        Domain domain = field.getDomain();
        String localName = field.getLocalName();
        UniqueKey[] keys = field.getKeys();

        // A null or an empty key array both give an empty element. Otherwise there is one
        // unique-key child per key, in array order.
        if (keys==null || keys.length==0) {
            // <table />
            this.helper.writeEmptyElement(this.writer, domain, localName);
            this.helper.writeTableFieldMetaAttrs(recordDomain, this.writer, field, relationship);
        }
        else {
            // <table>
            this.helper.writeStartElement(this.writer, domain, localName);
            this.helper.writeTableFieldMetaAttrs(recordDomain, this.writer, field, relationship);
            // record
            for (int i = 0; i < keys.length; i++) {
                UniqueKey key = keys[i];
                // unique key kazdeho zaznamu
                this.exportUniqueKey(key, getter);
            }
            // </table>
            this.helper.writeEndElement(this.writer);
        }
    }

    @Override
    public void formatBinaryField(Domain domain, BinaryField field) {
        throw (new RuntimeException ("NYI"));
    }

    /**
     * Each merger gets a new formater over the given writer, so posted meta is never shared
     * between writers.
     */
    public static class Factory implements RecordWriterMergerFactory {

        @Override
        public RecordWriterMerger createMerger(XMLStreamWriter writer) {
            UniqueRecordFormater formater = new UniqueRecordFormater(writer);
            RecordWriter recordWriter = new RecordWriter(formater);
            return new RecordWriterMerger(recordWriter);
        }
        
    }
}
